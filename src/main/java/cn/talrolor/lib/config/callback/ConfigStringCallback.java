package cn.talrolor.lib.config.callback;

import cn.talrolor.lib.webview.component.controller.BaseJsMethod;

public class ConfigStringCallback extends BaseJsMethod{
    public void sendConfigString(String configString) {
        // The value lands between single quotes in the script, so it must be escaped first; a null
        // value becomes an empty string.
        executeScript("lib.config.onGetConfigStringCallback('%s');", escapeJsString(configString));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        // Sixteen spare slots leave room for a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '<':
                    sb.append("\\u003c");
                    break;
                case '>':
                    sb.append("\\u003e");
                    break;
                // U+2028 and U+2029 count as line terminators in older JavaScript string literals,
                // so they are escaped as well.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }
}
