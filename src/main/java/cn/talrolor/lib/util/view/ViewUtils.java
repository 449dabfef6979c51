/*
 * Helpers that change a view's margins or height through its layout params.
 */
package cn.talrolor.lib.util.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.talrolor.lib.util.system.DevicesUtils;

public class ViewUtils {

    /**
     * Set a group of margins for the given view.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        // Views whose params carry no margins are left unchanged; requestLayout is needed because
        // the params are changed in place.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }


    //    设置高度为屏幕的1/3

    public static void setHeightByScreen(Context context, View view) {
        // A screen height of 1920 gives 640; a value of 0 or less leaves the view as it is. The
        // view must already have layout params.
        int scrreenHeight = DevicesUtils.getScreenHeight(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (scrreenHeight > 0) {
            params.height = (int) (scrreenHeight / 3f);
            view.setLayoutParams(params);

        }
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only positive heights are applied, so MATCH_PARENT and WRAP_CONTENT, which are negative,
        // cannot be set here.
        if (height > 0) {
            params.height = height;
            view.setLayoutParams(params);

        }
    }

}
