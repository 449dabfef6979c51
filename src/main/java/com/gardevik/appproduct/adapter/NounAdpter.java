package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gardevik.appproduct.model.bean.NounApiBean;
import com.gardevik.gzhjy.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

/**
 * 首页"我的应用"宫格。本地加的"更多"没有图片地址，显示本地图标
 */
@Keep
public class NounAdpter extends RecyclerView.Adapter<NounAdpter.NounHolder> {
    private List<NounApiBean.DataBean> list;
    private Activity context;
    private SwipeRecyclerView recyclerView;
    private OnItemClickListener mOnItemClickListener;

    public NounAdpter(Activity context, List<NounApiBean.DataBean> list, SwipeRecyclerView recyclerView) {
        super();
        this.context = context;
        this.list = list;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public NounHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_noun, parent, false);
        return new NounHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NounHolder holder, int position) {
        NounApiBean.DataBean bean = list.get(position);
        holder.item_noun_name.setText(bean.getAppName());
        if (bean.getImgUrl() == null) {
            holder.item_noun_img.setImageResource(R.drawable.app_noun_more);
        } else {
            Glide.with(context)
                    .load(bean.getImgUrl())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.app_noun_default))
                    .into(holder.item_noun_img);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition(), holder, list);
                }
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
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, NounAdpter.NounHolder holder, List<NounApiBean.DataBean> list);
    }

    public void setOnItemClickListener(NounAdpter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Keep
    public static class NounHolder extends RecyclerView.ViewHolder {
        public TextView item_noun_name;
        public ImageView item_noun_img;

        public NounHolder(View itemView) {
            super(itemView);
            item_noun_name = itemView.findViewById(R.id.item_noun_name);
            item_noun_img = itemView.findViewById(R.id.item_noun_img);
        }
    }
}
