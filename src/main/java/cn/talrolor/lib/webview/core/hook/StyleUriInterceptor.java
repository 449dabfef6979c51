/*
 * Turns the wv_style query parameter into navigation bar and status bar settings. rewriteUri
 * parses the query, applyStyle reads the value as a JSON object, and the apply methods copy each
 * key that is present onto the given NavigationStyle; absent keys keep their current values. The
 * top-level keys are navbar and statusbar, and title, backButton and rightButton sit inside
 * navbar. The style is changed in place and the returned URI lacks wv_style; null is returned when
 * the parameter is missing or applying it throws.
 */
package cn.talrolor.lib.webview.core.hook;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;

import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.webview.component.uri.UriParamRemover;
import cn.talrolor.lib.webview.component.intercept.BaseUriInterceptor;
import cn.talrolor.lib.widget.navigationbar.model.NavigationItem;
import cn.talrolor.lib.widget.navigationbar.style.NavigationStyle;

/**
 * This interceptor will process the wv_style parameter. Style text can completely change the default style of the WebView and can directly change the page style.
 */
public class StyleUriInterceptor extends BaseUriInterceptor {

    // WebView style key
    private final static String STYLE_KEY = "wv_style";

    /**
     * applyNavbar runs before applyStatusbar, so a failure in the status bar part still leaves the
     * navigation bar changes on navigationStyle while null is returned.
     */
    @Override
    public Uri rewriteUri(Uri sourceURL, NavigationStyle navigationStyle) {
        Map<String, String> params = StringUtils.parseQueryParams(sourceURL.toString());
        // Only the key's presence matters here; an empty value still passes and is then removed
        // from the URI.
        if (hasStyleParam(params.keySet())) {
            try {
                // For wv_style={"navbar":{"visiable":true,"height":50}}, the bar is shown at
                // height 50 and the URI comes back without wv_style.
                applyStyle(params, navigationStyle);
                // Remove wv_style
                return UriParamRemover.removeParam(sourceURL, params, STYLE_KEY);
            } catch (Exception ex) {
                // Malformed JSON, or a value that a typed getter cannot convert, lands here. The
                // trace is printed and the method goes on to return null.
                ex.printStackTrace();
            }

        }

        // Reached when there is no wv_style key or when applying the style threw.
        return null;
    }

    /**
     * Change your style
     *
     * @param params
     */
    private void applyStyle(Map<String, String> params, NavigationStyle navigationStyle) {
        String styleStr = params.get(STYLE_KEY);

        // A missing or empty value skips parsing entirely, so the style is left unchanged.
        if (StringUtils.isNotEmpty(styleStr)) {
            // parseObject expects a JSON object, and any parse error propagates to rewriteUri's
            // catch.
            JSONObject jsonObject = JSON.parseObject(styleStr);
            // Navbar settings, including the title and both buttons, are applied before the status
            // bar settings.
            this.applyNavbar(navigationStyle, jsonObject);
            this.applyStatusbar(navigationStyle, jsonObject);
        }
    }

    /**
     * Modify the right button style
     *
     * @param jsonObject Property object
     */
    private void applyRightButton(NavigationStyle navigationStyle, JSONObject jsonObject) {
        // Without a rightButton object, the right button keeps all its settings.
        JSONObject rightButtonObject = jsonObject.getJSONObject("rightButton");
        if (rightButtonObject != null) {
            applyItem(navigationStyle.getRightButton(), rightButtonObject);
        }
    }

    /**
     * Modify the back button style
     *
     * @param jsonObject Property object
     */
    private void applyLeftButton(NavigationStyle navigationStyle, JSONObject jsonObject) {
        // The JSON key is backButton, and it styles the left button.
        JSONObject leftButtonObject = jsonObject.getJSONObject("backButton");
        if (leftButtonObject != null) {
            applyItem(navigationStyle.getLeftButton(), leftButtonObject);
        }
    }

    /**
     * According to the attributes set by H5, modify the style of a single item
     *
     * @param item       Single item
     * @param jsonObject attributes
     */
    private void applyItem(NavigationItem item, JSONObject jsonObject) {
        // Whether to display
        Boolean visible = jsonObject.getBoolean("visiable");
        // The boxed getters return null for a missing key, which is how each field below is
        // skipped when the page does not send it.
        if (visible != null) {
            item.setVisible(visible);
        }

        // Width
        Integer width = jsonObject.getInteger("width");
        if (width != null) {
            // Width applies to buttons only; applyTitle reads no width key.
            item.setWidth(width);
        }


        // Left indent
        Integer leftPadding = jsonObject.getInteger("leftPadding");
        if (leftPadding != null) {
            item.setLeftPadding(leftPadding);
        }

        // Right indent
        Integer rightPadding = jsonObject.getInteger("rightPadding");
        if (rightPadding != null) {
            item.setRightPadding(rightPadding);
        }

        // Top indent
        Integer topPadding = jsonObject.getInteger("topPadding");
        if (topPadding != null) {
            item.setTopPadding(topPadding);
        }

        // Bottom indent
        Integer bottomPadding = jsonObject.getInteger("bottomPadding");
        if (bottomPadding != null) {
            item.setBottomPadding(bottomPadding);
        }

        // Background color
        String backgroundColor = jsonObject.getString("backgroundColor");
        // Colors and the image need a non-empty string, while text only needs to be present, so
        // "text":"" clears the text.
        if (StringUtils.isNotEmpty(backgroundColor)) {
            item.setBackgroundColor(backgroundColor);
        }
        // text
        String text = jsonObject.getString("text");
        if (text != null) {
            item.setText(text);
        }

        // Font color
        String fontColor = jsonObject.getString("fontColor");
        if (StringUtils.isNotEmpty(fontColor)) {
            item.setFontColor(fontColor);
        }
        // Font size
        Integer fontSize = jsonObject.getInteger("fontSize");
        if (fontSize != null) {
            item.setFontSize(fontSize);
        }
        // Picture
        String image = jsonObject.getString("image");
        if (StringUtils.isNotEmpty(image)) {
            item.setImage(image);
        }

        // Bold
        Boolean bold = jsonObject.getBoolean("bold");
        if (bold != null) {
            item.setBold(bold);
        }
        // Gravity
        Integer gravity = jsonObject.getInteger("gravity");
        // Gravity is a raw integer, the same kind of value NavigationGravity.getValue supplies for
        // the defaults.
        if (gravity != null) {
            item.setGravity(gravity);
        }
    }

    /**
     * Reads the title object nested inside navbar, using the same keys as applyItem except width
     * and image.
     */
    private void applyTitle(NavigationStyle navigationStyle, JSONObject jsonObject) {
        JSONObject itemObject = jsonObject.getJSONObject("title");
        if (itemObject != null) {
            // Whether to display
            Boolean visible = itemObject.getBoolean("visiable");
            // True shows the title; the value goes straight to setVisible.
            if (visible != null) {
                navigationStyle.getTitle().setVisible(visible);
            }


            // Left indent
            Integer leftPadding = itemObject.getInteger("leftPadding");
            if (leftPadding != null) {
                navigationStyle.getTitle().setLeftPadding(leftPadding);
            }

            // Right indent
            Integer rightPadding = itemObject.getInteger("rightPadding");
            if (rightPadding != null) {
                navigationStyle.getTitle().setRightPadding(rightPadding);
            }

            // Top indent
            Integer topPadding = itemObject.getInteger("topPadding");
            if (topPadding != null) {
                navigationStyle.getTitle().setTopPadding(topPadding);
            }

            // Bottom indent
            Integer bottomPadding = itemObject.getInteger("bottomPadding");
            if (bottomPadding != null) {
                navigationStyle.getTitle().setBottomPadding(bottomPadding);
            }

            // Background color
            String backgroundColor = itemObject.getString("backgroundColor");
            if (StringUtils.isNotEmpty(backgroundColor)) {
                navigationStyle.getTitle().setBackgroundColor(backgroundColor);
            }

            // text
            String text = itemObject.getString("text");
            if (text != null) {
                // As with buttons, an empty string is accepted here and replaces the title text.
                navigationStyle.getTitle().setText(text);
            }

            // Font color
            String fontColor = itemObject.getString("fontColor");
            if (StringUtils.isNotEmpty(fontColor)) {
                navigationStyle.getTitle().setFontColor(fontColor);
            }
            // Font size
            Integer fontSize = itemObject.getInteger("fontSize");
            if (fontSize != null) {
                navigationStyle.getTitle().setFontSize(fontSize);
            }

            // Bold
            Boolean bold = itemObject.getBoolean("bold");
            if (bold != null) {
                navigationStyle.getTitle().setBold(bold);
            }
            // Gravity
            Integer gravity = itemObject.getInteger("gravity");
            if (gravity != null) {
                navigationStyle.getTitle().setGravity(gravity);
            }
        }
    }

    /**
     * Apply navigation bar styles
     *
     * @param navigationStyle NavigationStyle
     * @param jsonObject      Property object
     */
    private void applyNavbar(NavigationStyle navigationStyle, JSONObject jsonObject) {
        JSONObject itemObject = jsonObject.getJSONObject("navbar");
        if (itemObject != null) {
            // Whether to display
            Boolean visible = itemObject.getBoolean("visiable");
            if (visible != null) {
                // Writing true here is what shows the bar when the style starts hidden, as
                // NavbarProvider's default does.
                navigationStyle.setVisible(visible);
            }

            // Height
            Integer height = itemObject.getInteger("height");
            // Replaces the bar height, which NavbarProvider sets to 45 by default.
            if (height != null) {
                navigationStyle.setHeight(height);
            }

            // Left indent
            Integer leftPadding = itemObject.getInteger("leftPadding");
            if (leftPadding != null) {
                navigationStyle.setLeftPadding(leftPadding);
            }

            // Right indent
            Integer rightPadding = itemObject.getInteger("rightPadding");
            if (rightPadding != null) {
                navigationStyle.setRightPadding(rightPadding);
            }

            // Up indent
            Integer topPadding = itemObject.getInteger("topPadding");
            if (topPadding != null) {
                navigationStyle.setTopPadding(topPadding);
            }

            // Down indent
            Integer bottomPadding = itemObject.getInteger("bottomPadding");
            if (bottomPadding != null) {
                navigationStyle.setBottomPadding(bottomPadding);
            }

            // Background color
            String backgroundColor = itemObject.getString("backgroundColor");
            if (StringUtils.isNotEmpty(backgroundColor)) {
                navigationStyle.setBackgroundColor(backgroundColor);
            }
            // title
            this.applyTitle(navigationStyle, itemObject);
            this.applyLeftButton(navigationStyle, itemObject);
            this.applyRightButton(navigationStyle, itemObject);
        }
    }

    /**
     * Apply status bar styles
     *
     * @param navigationStyle NavigationStyle
     * @param jsonObject      Property object
     */
    private void applyStatusbar(NavigationStyle navigationStyle, JSONObject jsonObject) {
        // Each of the three status bar flags is applied on its own, so sending only immersive
        // leaves visible and effective unchanged.
        JSONObject itemObject = jsonObject.getJSONObject("statusbar");
        if (itemObject != null) {
            Boolean visible = itemObject.getBoolean("visiable");
            if (visible != null) {
                navigationStyle.getStatusBar().setVisible(visible);
            }

            Boolean immersive = itemObject.getBoolean("immersive");
            if (immersive != null) {
                navigationStyle.getStatusBar().setImmersive(immersive);
            }

            Boolean effective = itemObject.getBoolean("effective");
            if (effective != null) {
                navigationStyle.getStatusBar().setEffective(effective);
            }
        }
    }

    /**
     * Determine whether the parameter is a style
     *
     * @param keySet key
     */
    private boolean hasStyleParam(Set<String> keySet) {
        // Gives the same result as keySet.contains(STYLE_KEY): true on the first exact,
        // case-sensitive match.
        for (String key : keySet) {
            if (STYLE_KEY.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
