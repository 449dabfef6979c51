/*
 * Uses the same row model and behavior as NounMeAdpter but inflates item_noun_more. Each row shows
 * the app name and a Glide-loaded, circle-cropped image. Taps go to a NounMoreClickListener with
 * the view, the row's current position, the holder and the backing list. The edit flag set by
 * changetShowImage is read only in onBindViewHolder, so rows already shown keep their look until
 * the caller notifies the adapter. The list is kept by reference and read live by getItemCount and
 * each bind.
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
public class NounMoreAdpter
        extends RecyclerView.Adapter<NounMoreAdpter.NounMoreHolder> {
    private List<NounApiBean.DataBean> list;
    private Activity context;
    private NounMoreAdpter.NounMoreClickListener mOnItemClickListener;
    /**
     * False until changetShowImage(true); false picks the plain background and hides the icon.
     */
    private boolean isEditing;

    public NounMoreAdpter(Activity context, List<NounApiBean.DataBean> list) {
        super();
        this.context = context;
        this.list = list;
    }

    /**
     * Stores the flag only; the caller must trigger the rebind that applies it.
     */
    public void changetShowImage(boolean isEditing) {
        this.isEditing = isEditing;
    }

    @NonNull
    @Override
    public NounMoreAdpter.NounMoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the layout's params while leaving the
        // attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_noun_more, parent, false);
        return new NounMoreHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NounMoreAdpter.NounMoreHolder holder, final int position) {
        Resources res = context.getResources();
        // Both looks set the background and the icon's visibility on every bind, because reused
        // holders keep the previous bind's state.
        if (isEditing) {
            holder.noun_item_bg.setBackground(res.getDrawable(R.drawable.app_noun_item_bg));
            holder.item_noun_icon.setVisibility(View.VISIBLE);
        } else {
            holder.noun_item_bg.setBackground(res.getDrawable(R.drawable.app_noun_item_no_bg));
            holder.item_noun_icon.setVisibility(View.INVISIBLE);
        }
        holder.item_noun_name.setText(list.get(position).getAppName());
        // The click reports the holder's current position, which stays right when rows move
        // without rebinding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before a tap; getAdapterPosition gives -1 (NO_POSITION)
                // if the row is already gone from the adapter.
                mOnItemClickListener.onItemClick(v, holder.getAdapterPosition(), holder, list);
            }
        });
        Glide.with(context)
                .load(list.get(position).getImgUrl())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.item_noun_img);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 点击事件的接口
     */
    public interface NounMoreClickListener {
        /**
         * Receives the live backing list, so a listener can index it with the given position.
         */
        public void onItemClick(View v, int position, NounMoreAdpter.NounMoreHolder holder, List<NounApiBean.DataBean> list);
    }

    /**
     * 【设置监听】，这个方法需要的 接口类型变量 由自己定义
     */
    public void setOnItemClickListener(NounMoreAdpter.NounMoreClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Keep
    public static class NounMoreHolder extends RecyclerView.ViewHolder {
        public TextView item_noun_name;
        public ImageView item_noun_img;
        public ImageView item_noun_icon;
        public RelativeLayout noun_item_bg;

        public NounMoreHolder(View itemView) {
            super(itemView);
            item_noun_name = itemView.findViewById(R.id.item_noun_name);
            item_noun_img = itemView.findViewById(R.id.item_noun_img);
            item_noun_icon = itemView.findViewById(R.id.item_noun_icon);
            noun_item_bg = itemView.findViewById(R.id.noun_item_bg);
        }
    }
}
