package cn.talrolor.lib.widget.banner;

import android.view.View;
import android.view.ViewGroup;

/**
 * 为 {@link BannerWrapperView} 的每一页创建条目
 */
public interface BannerItemFactory {

    BannerItem createItem(ViewGroup parent);

    /**
     * 一页 banner：先创建视图，再绑定这一页的数据
     *
     * @param <T> 数据类型
     */
    interface BannerItem<T> {

        View createView(ViewGroup parent);

        void bindData(T data, int position);
    }
}
