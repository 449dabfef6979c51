package cn.talrolor.lib.util.text;

import com.common.lang.text.TextDefaults;

public class SafeText {
    public static String orEmpty(String text) {
        String newText = TextDefaults.withDefault(text,"");
        if (newText == null) return "";
        return newText;
    }
}
