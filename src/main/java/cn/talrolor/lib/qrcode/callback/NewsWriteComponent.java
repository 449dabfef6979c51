/*
 * Tells the page that writing a news item has finished, calling lib.news.onWriteComplete with the
 * result flag and a tip that is escaped for a single-quoted script string.
 */
package cn.talrolor.lib.qrcode.callback;

import cn.talrolor.lib.webview.component.controller.BaseJsMethod;

public class NewsWriteComponent extends BaseJsMethod {
    /**
     * 写完资讯后回调页面
     *
     * @param result 结果
     * @param tip    提示
     */
    public void notifyWriteComplete(final boolean result, final String tip) {
        executeScript("lib.news.onWriteComplete(%s, '%s');", result, escapeJsString(tip));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
