package cn.talrolor.lib.webview.component.jsinterface;

/**
 * Receives the result of a script run through WebViewWrapper.executeScript: the JSON-encoded value the
 * script returned, or "null".
 */
public interface ScriptCallback {
    void onResult(String value);
}
