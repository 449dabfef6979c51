/*
 * Shows a list of NounApiBean.DataBean rows, each with an app name and a circle-cropped image
 * loaded by Glide, and passes row taps to a listener. One edit flag is read at bind time to pick
 * the row background and decide whether the icon shows. After changetShowImage, the caller must
 * notify the adapter before rows already on screen change. The list is kept by reference, not
 * copied, so edits to it show only after a notify. A listener must be set before any tap, because
 * the click handler calls it directly.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gardevik.appproduct.model.bean.NounApiBean;
import com.gardevik.gzhjy.R;

import java.util.List;

@Keep
public class NounMeAdpter
        extends RecyclerView.Adapter<NounMeAdpter.NounMeHolder> {
    /**
     * The caller's list is read live by getItemCount and every bind, so its size must not change
     * without a matching notify call.
     */
    private List<NounApiBean.DataBean> list;
    private Activity context;
    private NounMeClickListener mOnItemClickListener;
    /**
     * Starts false, so rows use the non-edit look until changetShowImage(true) is followed by a
     * rebind.
     */
    private boolean isEditing;

    public NounMeAdpter(Activity context, List<NounApiBean.DataBean> list) {
        super();
        this.context = context;
        this.list = list;
    }

    /**
     * Only stores the flag; nothing is redrawn until rows are bound again.
     */
    public void changetShowImage(boolean isEditing) {
        this.isEditing = isEditing;
    }

    @NonNull
    @Override
    public NounMeAdpter.NounMeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; passing the parent
        // still lets the layout's params apply.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_noun_me, parent, false);
        return new NounMeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NounMeAdpter.NounMeHolder holder, final int position) {
        Resources res = context.getResources();
        // Both branches set both the background and the icon's visibility, because a recycled
        // holder keeps whatever the last bind left.
        if (isEditing) {
            holder.noun_item_bg.setBackground(res.getDrawable(R.drawable.app_noun_item_bg));
            holder.item_noun_icon.setVisibility(View.VISIBLE);
        } else {
            holder.noun_item_bg.setBackground(res.getDrawable(R.drawable.app_noun_item_no_bg));
            holder.item_noun_icon.setVisibility(View.INVISIBLE);
        }
        holder.item_noun_name.setText(list.get(position).getAppName());
        Glide.with(context)
                .load(list.get(position).getImgUrl())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.item_noun_img);
        // A fresh listener is set on every bind. The click reports the holder's current position,
        // which stays right when items move without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the row was removed before the tap is handled, getAdapterPosition returns
                // RecyclerView.NO_POSITION (-1).
                mOnItemClickListener.onItemClick(v, holder.getAdapterPosition(), holder, list);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 点击事件的接口
     */
    public interface NounMeClickListener {
        public void onItemClick(View v, int position, NounMeAdpter.NounMeHolder holder, List<NounApiBean.DataBean> list);
    }

    /**
     * 【设置监听】，这个方法需要的 接口类型变量 由自己定义
     */
    public void setOnItemClickListener(NounMeAdpter.NounMeClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Keep
    public static class NounMeHolder extends RecyclerView.ViewHolder {
        public TextView item_noun_name;
        public ImageView item_noun_img;
        public ImageView item_noun_icon;
        public RelativeLayout noun_item_bg;

        public NounMeHolder(View itemView) {
            super(itemView);
            item_noun_name = itemView.findViewById(R.id.item_noun_name);
            item_noun_img = itemView.findViewById(R.id.item_noun_img);
            item_noun_icon = itemView.findViewById(R.id.item_noun_icon);
            noun_item_bg = itemView.findViewById(R.id.noun_item_bg);
        }
    }
}
