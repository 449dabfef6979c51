package cn.talrolor.lib.webview.component.video;

/**
 * Receives each video event with its type, action, id, name and error value.
 */
public interface VideoListener {
  void onVideoEvent(String type, String action, String id,String name, long error);

 }
