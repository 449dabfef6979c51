/*
 * Base for RecyclerView adapters that also let callers read the typed data item at an adapter
 * position.
 */
package cn.talrolor.lib.widget.recyclerview.base;

import android.support.v7.widget.RecyclerView;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 获取指定位置的数据项
     * @param position
     * @return
     */
    public abstract T getItem(int position);

}
