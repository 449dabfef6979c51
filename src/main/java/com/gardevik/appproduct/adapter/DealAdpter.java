/*
 * RecyclerView adapter that binds each DealBean.DataBean.ContentBean to an item_deal row. The
 * title, notice type name and publish date go into the three TextViews held by a DealHolder. The
 * caller's list is kept as is, with no copy, so the caller must notify the adapter after changing
 * it.
 */
package com.gardevik.appproduct.adapter;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardevik.appproduct.model.bean.DealBean;
import com.gardevik.gzhjy.R;

import java.util.List;

/**
 * 首页"交易信息"列表：公告标题、公告类型和发布时间
 */
@Keep
public class DealAdpter extends RecyclerView.Adapter<DealAdpter.DealHolder> {
    private List<DealBean.DataBean.ContentBean> list;
    private Activity context;

    public DealAdpter(Activity context, List<DealBean.DataBean.ContentBean> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public DealHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against parent for layout params but not attached, since
        // RecyclerView attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_deal, parent, false);
        return new DealHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DealHolder holder, int position) {
        DealBean.DataBean.ContentBean bean = list.get(position);
        holder.item_deal_title.setText(bean.getDataTitle());
        holder.item_deal_type.setText(bean.getNoticeTypeName());
        holder.item_deal_date.setText(bean.getPublishDate());
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list, and the size is read afresh on every call.
        return list.size();
    }

    @Keep
    public static class DealHolder extends RecyclerView.ViewHolder {
        public TextView item_deal_title;
        public TextView item_deal_type;
        public TextView item_deal_date;

        /**
         * findViewById runs once per holder, and onBindViewHolder only sets text on the cached
         * views.
         */
        public DealHolder(View itemView) {
            super(itemView);
            item_deal_title = itemView.findViewById(R.id.item_deal_title);
            item_deal_type = itemView.findViewById(R.id.item_deal_type);
            item_deal_date = itemView.findViewById(R.id.item_deal_date);
        }
    }
}
