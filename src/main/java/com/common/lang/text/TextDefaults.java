package com.common.lang.text;

/**
 * 文本默认值
 */
public class TextDefaults {

    /**
     * text 为 null 时返回 def
     */
    public static String withDefault(String text, String def) {
        return text == null ? def : text;
    }
}
