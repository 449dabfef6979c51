/*
 * Frame layout that inflates an image-and-text layout into itself and exposes setters for the
 * text, the image and a click callback. Every constructor calls initView, which inflates the
 * layout, finds both children and installs a single click listener. That listener forwards clicks
 * to whichever callback is set at the moment of the click.
 */
package cn.talrolor.lib.widget.errorview;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.lib.widget.R;

/**
 * 由提示图和文本组成的错误视图
 */
public class ErrorView extends FrameLayout {

    private ImageView imageView;

    private TextView textView;

    private OnClickListener clickListener;

    public ErrorView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // With this as root, inflate attaches the layout and returns the ErrorView itself. The
        // listener below therefore covers the whole view, not just one child.
        View view = View.inflate(context, R.layout.lib_widget_errorview, this);
        // 加载失败点击回调
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read on each click, so setClickListener can change or clear it
                // at any time. While it is null, clicks are ignored.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        // view is this ErrorView, so the search covers the children just inflated.
        imageView = view.findViewById(R.id.lib_widget_errorview_image_iv);
        textView = view.findViewById(R.id.lib_widget_errorview_text_tv);
    }

    /**
     * 点击错误试图回调
     */
    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置文本
     */
    public void setText(String str) {
        // textView is assigned by every constructor, so this works right after construction.
        textView.setText(str);
    }

    /**
     * 设置图片
     */
    public void setImage(@DrawableRes int id) {
        imageView.setImageResource(id);
    }
}
