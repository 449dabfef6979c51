/*
 * Calls the page's lib.phone.onChangeAvatarCallback with the update flag and the avatar address,
 * escaping the address so it stays inside the single-quoted script argument.
 */
package cn.talrolor.lib.qrcode.callback;

import cn.talrolor.lib.webview.component.controller.BaseJsMethod;

public class AvatarComponent extends BaseJsMethod {
    /**
     * 触发头像更换触发html回调
     *
     * @param result        更新结果
     * @param messageAvatar 头像地址
     */
    public void notifyAvatarChanged(final boolean result, final String messageAvatar) {
        executeScript("lib.phone.onChangeAvatarCallback(%s, '%s');", result, escapeJsString(messageAvatar));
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
