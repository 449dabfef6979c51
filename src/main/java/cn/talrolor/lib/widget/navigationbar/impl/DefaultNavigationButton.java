/*
 * Builds one navigation button as a frame in which a text view sits over an image view, both
 * filling the frame. Text setters go to the inner TextView and image setters to the inner
 * ImageView, while visibility, width, padding and background act on the frame itself. Color
 * strings follow the same length check and parse-or-log path as
 * DefaultNavigationBar.setBackgroundColor.
 */
package cn.talrolor.lib.widget.navigationbar.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.lib.util.image.ImageUtils;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.utils.DisplayUtils;
import cn.talrolor.lib.widget.navigationbar.GravityConverter;
import cn.talrolor.lib.widget.navigationbar.view.NavigationButton;
import cn.talrolor.lib.widget.navigationbar.model.NavigationGravity;

public class DefaultNavigationButton extends FrameLayout implements NavigationButton {
    
    private final TextView textView;
    private final ImageView imageView;
    
    public DefaultNavigationButton(Context context) {
        super(context);
        
        imageView = new ImageView(context);
        // FIT_START scales the image to fit inside the frame, keeping its aspect ratio, and aligns
        // it to the top-left corner.
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        
        textView = new TextView(context);
        
        // The image view is added before the text view, so the image is drawn underneath the text
        // when both are set.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    @Override
    public void setVisiable(boolean isVisible) {
        if (isVisible) {
            setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's width, so hiding a button does not shift the title
            // inside DefaultNavigationBar.
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setWidth(int width) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The width changes only for LinearLayout or RelativeLayout params, as
        // DefaultNavigationBar gives; with any other params or no parent the call does nothing.
        // Example: inside the bar, setWidth(44) replaces the initial zero width with
        // DisplayUtils.dpToPx(44).
        if (layoutParams != null) {
            if (layoutParams instanceof android.widget.LinearLayout.LayoutParams) {
                layoutParams.width = DisplayUtils.dpToPx(width);
                setLayoutParams(layoutParams);
            } else if (layoutParams instanceof android.widget.RelativeLayout.LayoutParams) {
                layoutParams.width = DisplayUtils.dpToPx(width);
                setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void setLeftPadding(int leftPadding) {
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
    public void setText(CharSequence text) {
        textView.setText(text);
    }

    @Override
    public void setFontColor(String argb) {
        // The text color uses the same check as the background, so "#333" is rejected by its
        // length and the current color stays.
        if (StringUtils.isNotEmpty(argb) && argb.length() >= 6) {
            try {
                textView.setTextColor(Color.parseColor(argb));
            } catch (Exception e) {
                Logger.logError(LogModule.WEBVIEW, e, "Parse color [%s] error", argb);
            }
        } else {
            Logger.logWarn(LogModule.WEBVIEW, "argb is illegal, argb: [%s]", argb);
        }
    }

    @Override
    public void setFontSize(int size) {
        // The size is read as scaled pixels, so it follows the user's font scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setImage(String base64) {
        // An empty or null string clears the image, while a non-empty string that decodes to null
        // leaves the previous image in place.
        if (StringUtils.isNotEmpty(base64)) {
            Bitmap iconBitmap = ImageUtils.decodeBase64Image(base64);
            if (iconBitmap != null) {
                imageView.setImageBitmap(iconBitmap);
            }
        } else {
            imageView.setImageBitmap(null);
        }
    }

    @Override
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    @Override
    public void setBold(boolean isBold) {
        
        if (isBold) {
            // defaultFromStyle swaps in the default font family, so any typeface set earlier is
            // replaced; DefaultNavigationTextView toggles fake bold instead and keeps its
            // typeface.
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        
    }

    @Override
    public void setGravity(NavigationGravity gravity) {
        // Gravity applies to the text only; the image keeps its FIT_START placement.
        textView.setGravity(GravityConverter.toGravity(gravity));
    }

    @Override
    public String getTextString() {
        return textView.getText().toString();
    }

    @Override
    public View getView() {
        return this;
    }

}
