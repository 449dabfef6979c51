/*
 * Sizes grid item views from the device screen width instead of the parent's measured width. The
 * column width is (screen width - horizontal margin) / column count. The height is scaled by
 * maxSpan / lastSpan, or made equal to the width when lastSpan is 0. Results are written into the
 * view's own layout params. The two applyItemSize overloads differ only in whether the margin and
 * column count come from a ZZGridOption or from arguments. applyItemWidth sets only the width and
 * does not call setLayoutParams.
 */
package cn.talrolor.lib.widget.recyclerview.grid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.widget.recyclerview.entity.ZZGridOption;

/**
 * 计算item高度
 */
public class GridSizeHelper {

    /**
     * 重设置 item 高度
     */
    public static ViewGroup.LayoutParams applyItemSize(Activity activity, View itemView, int lastSpan, int maxSpan,
                                                       ZZGridOption option) {

        int screenWidth = DevicesUtils.getDisplayMetrics(activity).widthPixels;

        ViewGroup.LayoutParams params = itemView.getLayoutParams();

        // Example: screen 1080, margin 40 and 2 columns give (1080 - 40) / 2 = 520. Zero columns
        // throws ArithmeticException.
        int itemAWidth = (screenWidth - option.getHorizontalMargin()) / option.getMaxColumn();

        // Multiplying before dividing keeps precision: maxSpan 6, lastSpan 3 and width 520 give 6
        // * 520 / 3 = 1040.
        int itemHeight = lastSpan == 0 ? itemAWidth :
                (maxSpan * itemAWidth / lastSpan);

        // A view with no layout params is left unchanged, and null is returned.
        if (params != null) {
            params.width = itemAWidth;
            params.height = itemHeight;

            // Setting the params back makes the view request a new layout with the new size.
            itemView.setLayoutParams(params);
        }

        return params;
    }

    /**
     * 重设置 item 高度
     */
    public static ViewGroup.LayoutParams applyItemSize(Activity activity, View itemView, int lastSpan, int maxSpan,
                                                       int horizontalMargin, int maxColum) {

        int screenWidth = DevicesUtils.getDisplayMetrics(activity).widthPixels;

        ViewGroup.LayoutParams params = itemView.getLayoutParams();

        // maxColum must be non-zero, or the division throws ArithmeticException.
        int itemAWidth = (screenWidth - horizontalMargin) / maxColum;

        int itemHeight = lastSpan == 0 ? itemAWidth :
                (maxSpan * itemAWidth / lastSpan);

        if (params != null) {
            params.width = itemAWidth;
            params.height = itemHeight;

            itemView.setLayoutParams(params);
        }

        return params;
    }

    /**
     * 重设置 item 宽
     */
    public static ViewGroup.LayoutParams applyItemWidth(Activity activity, View itemView, ZZGridOption option) {

        int screenWidth = DevicesUtils.getDisplayMetrics(activity).widthPixels;

        ViewGroup.LayoutParams params = itemView.getLayoutParams();

        int itemAWidth = (screenWidth - option.getHorizontalMargin()) / option.getMaxColumn();

        // The params are changed in place, but setLayoutParams is not called, so no new layout is
        // requested here.
        if (params != null) {
            params.width = itemAWidth;
        }

        return params;
    }
}
