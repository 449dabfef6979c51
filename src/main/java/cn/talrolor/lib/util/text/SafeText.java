/*
 * Returns its argument, or "" when it is null, using commons-lang3 StringUtils.defaultString.
 */
package cn.talrolor.lib.util.text;

import org.apache.commons.lang3.StringUtils;

public class SafeText {
    public static String orEmpty(String text) {
        String newText = StringUtils.defaultString(text,"");
        if (newText == null) return "";
        return newText;
    }
}
