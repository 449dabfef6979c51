/*
 * Implements the title as a plain TextView, mapping each NavigationTitle setter onto the matching
 * TextView call. Visibility, padding, color, size and gravity behave as in
 * DefaultNavigationButton, but bold is done through the paint.
 */
package cn.talrolor.lib.widget.navigationbar.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.utils.DisplayUtils;
import cn.talrolor.lib.widget.navigationbar.GravityConverter;
import cn.talrolor.lib.widget.navigationbar.api.NavigationTitle;
import cn.talrolor.lib.widget.navigationbar.model.NavigationGravity;

public class DefaultNavigationTextView extends TextView implements NavigationTitle {
    
    public DefaultNavigationTextView(Context context) {
        super(context);
    }
    
    @Override
    public void setVisiable(boolean isVisible) {
        // INVISIBLE keeps the title's weighted space inside DefaultNavigationBar.
        if (isVisible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setLeftPadding(int leftPadding) {
        // Padding values pass through DisplayUtils.dpToPx, and each setter keeps the other three
        // sides.
        setPadding(DisplayUtils.dpToPx(leftPadding), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setRightPadding(int rightPadding) {
        setPadding(getPaddingLeft(), getPaddingTop(), DisplayUtils.dpToPx(rightPadding), getPaddingBottom());
    }

    @Override
    public void setTopPadding(int topPadding) {
        setPadding(getPaddingLeft(), DisplayUtils.dpToPx(topPadding), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setBottomPadding(int bottomPadding) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), DisplayUtils.dpToPx(bottomPadding));
    }

    @Override
    public void setBackgroundColor(String argb) {
        // Empty strings or strings shorter than six characters are only logged, and parse failures
        // are caught and logged, so the previous color stays.
        if (StringUtils.isNotEmpty(argb) && argb.length() >= 6) {
            try {
                setBackgroundColor(Color.parseColor(argb));
            } catch (Exception e) {
                Logger.logError(LogModule.WEBVIEW, e, "Parse color [%s] error", argb);
            }
        } else {
            Logger.logWarn(LogModule.WEBVIEW, "argb is illegal, argb: [%s]", argb);
        }
    }

    @Override
    public void setFontColor(String argb) {
        if (StringUtils.isNotEmpty(argb) && argb.length() >= 6) {
            try {
                // The text color uses the same check as the background, so a bad value leaves the
                // current color.
                setTextColor(Color.parseColor(argb));
            } catch (Exception e) {
                Logger.logError(LogModule.WEBVIEW, e, "Parse color [%s] error", argb);
            }
        } else {
            Logger.logWarn(LogModule.WEBVIEW, "argb is illegal, argb: [%s]", argb);
        }
    }

    @Override
    public void setFontSize(int size) {
        // SP units make the size follow the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setBold(boolean isBold) {
        if (isBold) {
            // Fake bold thickens the strokes on the view's paint and keeps the current typeface,
            // unlike DefaultNavigationButton, which replaces the typeface.
            getPaint().setFakeBoldText(true);
        } else {
            getPaint().setFakeBoldText(false);
        }
    }

    @Override
    public void setGravity(NavigationGravity gravity) {
        // The converted value goes to TextView's own gravity setter.
        setGravity(GravityConverter.toGravity(gravity));
    }

    @Override
    public String getTextString() {
        return getText().toString();
    }

    @Override
    public View getView() {
        return this;
    }

}
