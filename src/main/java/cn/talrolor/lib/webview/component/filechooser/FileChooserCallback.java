package cn.talrolor.lib.webview.component.filechooser;

/**
 * Receives the file the user picked, or null when the pick was cancelled.
 */
public interface FileChooserCallback<T> {
    void onFileChosen(T source);
}
