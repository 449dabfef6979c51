package cn.talrolor.lib.webview.component.uri;

import android.net.Uri;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Removes one query parameter from a URL, whether it sits in the query or in a "#/path?..." hash
 * route, keeping the rest of the URL as written.
 */
public class UriParamRemover {

    /**
     * params are the URL's query parameters (StringUtils.parseQueryParams); a key they do not hold
     * returns src unchanged.
     */
    public static Uri removeParam(Uri src, Map<String, String> params, String key) {
        if (params == null || !params.containsKey(key)) {
            return src;
        }
        String url = src.toString()
                .replaceAll("(?<=[?&])" + Pattern.quote(key) + "=[^&#]*&?", "")
                .replaceAll("[?&]+(?=#|$)", "");
        return Uri.parse(url);
    }
}
