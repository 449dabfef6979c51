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

import com.gardevik.appproduct.model.bean.MineBean;
import com.gardevik.gzhjy.R;

import java.util.List;

/**
 * "我的"页面的菜单行：图标和标题
 */
@Keep
public class MineAdpter extends RecyclerView.Adapter<MineAdpter.MineHolder> {
    private List<MineBean> list;
    private Activity context;
    private OnItemClickListener mOnItemClickListener;

    public MineAdpter(Activity context, List<MineBean> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mine, parent, false);
        return new MineHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MineHolder holder, int position) {
        holder.item_mine_icon.setImageResource(list.get(position).getIcon());
        holder.item_mine_title.setText(list.get(position).getTitle());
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
        void onItemClick(View view, int position, MineAdpter.MineHolder holder, List<MineBean> list);
    }

    public void setOnItemClickListener(MineAdpter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Keep
    public static class MineHolder extends RecyclerView.ViewHolder {
        public ImageView item_mine_icon;
        public TextView item_mine_title;

        public MineHolder(View itemView) {
            super(itemView);
            item_mine_icon = itemView.findViewById(R.id.item_mine_icon);
            item_mine_title = itemView.findViewById(R.id.item_mine_title);
        }
    }
}
