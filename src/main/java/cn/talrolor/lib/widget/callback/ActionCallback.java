package cn.talrolor.lib.widget.callback;

/**
 * 操作结果回调（如更新页的按钮：确认为 true，取消为 false）
 */
public interface ActionCallback {
    void onResult(boolean confirm);
}
