package cn.talrolor.lib.webview.component.video;

/**
 * Receives each download the page starts with its URL, user agent, content disposition, MIME type
 * and length.
 */
public interface VideoListener {
  void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

 }
