/*
 * A TextView whose constructors all turn on fake-bold drawing on its own paint, so the text looks
 * bold without a bold typeface.
 */
package cn.talrolor.lib.widget.textview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class BlodTextview extends TextView {


    public BlodTextview(Context context) {
        super(context);
        applyBoldStyle(context);
    }

    public BlodTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyBoldStyle(context);
    }

    public BlodTextview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBoldStyle(context);
    }

    /**
     * The context argument is not read; only this view's paint changes, so other views sharing the
     * same typeface stay regular.
     */
    private void applyBoldStyle(Context context) {
        getPaint().setFakeBoldText(true);
    }
}
