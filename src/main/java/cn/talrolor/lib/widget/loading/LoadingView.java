/*
 * Loading overlay that inflates its layout into itself. Being clickable, it consumes touches so
 * they do not reach views beneath it. setBottomMargin moves the inner loading view by changing
 * that view's bottom margin.
 */
package cn.talrolor.lib.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.talrolor.lib.widget.R;

/**
 * 加载中视图
 */
public class LoadingView extends FrameLayout {

    private Context context;
    private View loadingView;

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setClickable(true);
        // With this as root, inflate returns the LoadingView itself, so loadingView refers to this
        // view and lookups search its inflated children.
        loadingView = inflate(context, R.layout.lib_widget_loading, this);
    }

    /**
     * 设置loading区域离底部边距
     */
    public void setBottomMargin(int margin) {
        // loadingView is set by every constructor, so this check passes after construction.
        if (loadingView != null) {
            View viewById = loadingView.findViewById(R.id.lib_widget_loading_view);
            FrameLayout.LayoutParams layoutParams = (LayoutParams) viewById.getLayoutParams();
            if (layoutParams != null) {
                // The margin is taken in pixels as given; no dp conversion happens here.
                layoutParams.bottomMargin = margin;
            }
        }
    }
}
