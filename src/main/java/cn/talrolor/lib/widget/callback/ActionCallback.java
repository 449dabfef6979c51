package cn.talrolor.lib.widget.callback;

/**
 * 操作结果回调
 */
public interface ActionCallback {

    /**
     * @param success 操作是否完成（如"忽略此版本"时为 false）
     */
    void onResult(boolean success);
}
