package cn.talrolor.lib.util.text2;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.talrolor.lib.util.numeric.NumberUtils;

/**
 * 字符串工具类
 */
public class StringUtils {
    public static boolean isEmpty(@Nullable CharSequence str) {
        return !isNotEmpty(str);
    }

    public static boolean isNotEmpty(@Nullable CharSequence str) {
        if (str == null || str.length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isBlank(String str) {
        return !isNotBlank(str);
    }

    /**
     * trim strips every leading and trailing char up to U+0020, so "  \t" counts as blank, and so
     * does null.
     */
    public static boolean isNotBlank(String s) {
        if (s == null || s.trim().length() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public static String formatNumber(double value) {
        return NumberUtils.trimTrailingZero(value);
    }

    /**
     * Joins the arguments in order, and StringBuilder appends a null element as the text "null",
     * so concat("a", null) gives "anull". Only a null or zero-length argument array yields null.
     */
    @Nullable
    public static String concat(String... strings) {
        if (strings != null && strings.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String s : strings) {
                sb.append(s);
            }
            String result = sb.toString();
            sb.setLength(0);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Takes the first match; the value runs up to the next '&' or the end and is URL-decoded as
     * UTF-8. For "a?x=1%202&y=3" and "x" it returns "1 2", and it returns null when the name is
     * absent. The name must follow '?', '&' or the start, so "x" does not match "ax=".
     */
    public static String getQueryParameter(String uri, String parameter) {
        // parameter is spliced into the pattern as regex syntax, not quoted.
        String pattern = "(?<![^?&])" + parameter + "=([^&]*)(&|$)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(uri);
        while (m.find()) {
            if (m.groupCount() >= 2) {
                String value = m.group(1);
                if (value != null) {
                    try {
                        // URLDecoder also turns '+' into a space. If UnsupportedEncodingException
                        // is thrown, the raw, still-encoded value is returned.
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return value;
            }
        }
        return null;
    }

    /**
     * 从字符串中提取出字母+数字组合
     */
    public static String extractAlphanumeric(String content) {
        // The anchors make the whole input the only candidate. It must be 6 to 12 ASCII letters or
        // digits, so "abc123" returns itself, while "abc-123" or a 13-character string returns
        // null.
        String pattern = "^[a-zA-Z0-9]{6,12}+$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(content);
        while (m.find()) {
            return m.group();
        }
        return null;
    }

    public static String getPageName(String url) {
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return null;
        }
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf("/");
        if (index == -1 || index + 1 >= path.length()) {
            return null;
        }
        String name = path.substring(index + 1, path.length());
        if (name == null) {
            return null;
        }
        if (name.endsWith(".html")) {
            // replace removes every ".html" in the name, not only the trailing one.
            name = name.replace(".html", "");
        }
        int underscoreIndex = name.indexOf("_");
        if (underscoreIndex != -1) {
            name = name.substring(0, underscoreIndex);
        }
        return name;
    }

    /**
     * Returns the digit run that ends the string, so "page12ab34" gives "34". It returns null when
     * the last char is not a digit.
     */
    private static String extractTrailingDigits(String content) {
        String pattern = "\\d+$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(content);
        while (m.find()) {
            return m.group();
        }
        return null;
    }

    /**
     * Returns the first 32 consecutive chars drawn from lowercase a–z and digits. Any lowercase
     * letter counts, not only a–f, and a longer run yields just its first 32 chars. An uppercase
     * letter breaks a run.
     */
    public static String extractHexDigest(String content) {
        String pattern = "[a-z0-9]{32}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(content);
        while (m.find()) {
            return m.group();
        }
        return null;
    }

    /**
     * 从内容中提取出网址
     */
    public static String extractUrl(String content) {
        String pattern = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(content);
        while (m.find()) {
            return m.group();
        }
        return null;
    }

    /**
     * Builds "^" + content + digits, optional "_digits" groups and an optional ".html", then tests
     * the whole URI path, treating content as regex text. With content "/news/", the path
     * "/news/12_3.html" matches, while "/news/abc" and "/news/12/x" do not. A null uri or path
     * gives false.
     */
    public static boolean matchesUriPath(Uri uri, String content) {
        String pattern = StringUtils.concat("^", content, "\\d+(_\\d+){0,}(.html){0,1}$");
        if (uri != null) {
            String uriPath = uri.getPath();
            if (uriPath != null) {
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(uriPath);
                while (m.find()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appending '/' makes "/news" and "/news/" behave alike and forces the digits into their own
     * segment, so "/news/12" matches but "/news12" does not.
     */
    public static boolean matchesUriDir(Uri uri, String content) {
        String contentWithSlash;
        if (!content.endsWith("/")) {
            contentWithSlash = content + "/";
        } else {
            contentWithSlash = content;
        }
        return matchesUriPath(uri, contentWithSlash);
    }

    /**
     * Returns an empty map for null or empty input, or when '?' is missing, is the first char, or
     * has nothing after it. The query runs to the end of the string, so a '#' fragment stays
     * inside the last value. For duplicate keys the last value wins. "a?x=1&y=%20&z" gives {x=1,
     * y=" "}.
     */
    public static Map<String, String> parseQueryParams(String url) {
        if (isEmpty(url)) {
            return new HashMap<String, String>();
        }
        int index = url.indexOf("?");
        String queryPart = null;
        if (index > 0 && index + 1 < url.length()) {
            queryPart = url.substring(index + 1, url.length());
        }
        if (queryPart != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            String[] pairs = queryPart.split("&");
            if (pairs != null && pairs.length > 0) {
                for (String pair : pairs) {
                    parseQueryPair(pair, map);
                }
            } else {
                parseQueryPair(queryPart, map);
            }
            return map;
        }
        return new HashMap<String, String>();
    }

    /**
     * Splits at the first '=', so "k=a=b" stores "a=b". A pair with no '=', an empty key or an
     * empty value adds nothing. Only the value is URL-decoded. If decoding fails, the error is
     * printed and the pair is skipped.
     */
    public static void parseQueryPair(String pair, Map<String, String> map) {
        int index = pair.indexOf("=");
        String key = null;
        String value = null;
        if (index > 0 && index + 1 < pair.length()) {
            key = pair.substring(0, index);
            value = pair.substring(index + 1, pair.length());
        }
        if (key != null && value != null) {
            try {
                value = URLDecoder.decode(value, "UTF-8");
                map.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Name and value are joined as given, without encoding, and a null one becomes the text
     * "null". Any '?' already present makes '&' the separator. A null or empty url returns null.
     */
    public static String addQueryParam(String url, String name, String value) {
        if (isEmpty(url)) {
            return null;
        } else if (url.contains("?")) {
            url = StringUtils.concat(url, "&", name, "=", value);
        } else {
            url = StringUtils.concat(url, "?", name, "=", value);
        }
        return url;
    }

    public static String decodeUnicodeEscapes(String str) {
        StringBuilder sb = new StringBuilder();
        int size = str.length();
        String regex = "\\\\u[a-f0-9A-F]{1,4}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        int startIndex = 0;
        String finalResult = null;
        String singleResult = null;
        while (m.find()) {
            singleResult = m.group();
            String charStr = decodeUnicodeEscape(singleResult);
            int position = m.start();
            sb.append(str.substring(startIndex, position));
            sb.append(charStr);
            // Moves past the escape so the next gap copy starts after it. The tail after the last
            // escape is appended once the loop ends.
            startIndex = position + singleResult.length();
        }
        sb.append(str.substring(startIndex, size));
        finalResult = sb.toString();
        return finalResult;
    }

    public static String encodeUnicodeEscapes(String str) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append("\\u");
            String strHex = Integer.toHexString(str.charAt(i));
            if (strHex.length() < 4) {
                int count = 4 - strHex.length();
                for (int j = 0; j < count; j++) {
                    sb.append("0");
                }
            }
            sb.append(strHex);
        }
        return sb.toString();
    }

    private static String decodeUnicodeEscape(String str) {
        StringBuffer sb = new StringBuffer();
        String[] strings = str.split("\\\\u");
        for (int i = 1; i < strings.length; i++) {
            sb.append((char) Integer.parseInt(strings[i], 16));
        }
        return sb.toString();
    }

    /**
     * 给http地址添加timeStamp参数
     */
    public static String appendTimeStamp(String path) {
        // The current epoch milliseconds are added as timeStamp, joined with '&' when a '?' is
        // present and '?' otherwise. Only paths starting with "http", which includes "https",
        // change; all others are returned as given.
        long timeStamp = System.currentTimeMillis();
        if (path.startsWith("http")) {
            if (path.contains("?")) {
                path = StringUtils.concat(path, "&timeStamp=", String.valueOf(timeStamp));
            } else {
                path = StringUtils.concat(path, "?timeStamp=", String.valueOf(timeStamp));
            }
        }
        return path;
    }

    /**
     * Only emptiness is checked, so a whitespace-only string is upper-cased too, with no visible
     * change. Null and "" come back as given. toUpperCase uses the default locale.
     */
    public static String toUpperCaseIfNotBlank(String text) {
        if (isNotEmpty(text)) {
            return text.toUpperCase();
        }
        return text;
    }
}
