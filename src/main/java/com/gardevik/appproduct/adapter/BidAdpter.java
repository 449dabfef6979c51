/*
 * RecyclerView adapter that binds each BidBean.DataBean to an item_bid row. The project name, room
 * and time go into the three TextViews held by a BidHolder. The adapter stores the caller's list
 * as is, so later changes to it show only after the caller notifies the adapter.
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

import com.gardevik.appproduct.model.bean.BidBean;
import com.gardevik.gzhjy.R;

import java.util.List;

/**
 * 首页"今日开标"列表：项目名称、开标室和时间
 */
@Keep
public class BidAdpter extends RecyclerView.Adapter<BidAdpter.BidHolder> {
    private List<BidBean.DataBean> list;
    private Activity context;

    public BidAdpter(Activity context, List<BidBean.DataBean> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public BidHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // parent is passed for its layout params, but attachToRoot is false because RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bid, parent, false);
        return new BidHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BidHolder holder, int position) {
        BidBean.DataBean bean = list.get(position);
        holder.item_bid_name.setText(bean.getProjectName());
        holder.item_bid_room.setText(bean.getRoom());
        holder.item_bid_time.setText(bean.getTime());
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because its size is read on every call.
        return list.size();
    }

    @Keep
    public static class BidHolder extends RecyclerView.ViewHolder {
        public TextView item_bid_name;
        public TextView item_bid_room;
        public TextView item_bid_time;

        /**
         * The three views are looked up once per holder and then reused on every bind.
         */
        public BidHolder(View itemView) {
            super(itemView);
            item_bid_name = itemView.findViewById(R.id.item_bid_name);
            item_bid_room = itemView.findViewById(R.id.item_bid_room);
            item_bid_time = itemView.findViewById(R.id.item_bid_time);
        }
    }
}
