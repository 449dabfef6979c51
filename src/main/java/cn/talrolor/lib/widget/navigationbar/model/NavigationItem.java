/*
 * Plain bean for one item's style. Every field is a boxed type, so null can mean "not set", and
 * GravityConverter checks each field for null before calling the matching view setter. @Keep keeps
 * the getters and setters through code shrinking, which the JSON round trip in
 * NavigationStyle.copy depends on. The same class serves the title and both buttons, so some
 * fields only matter for one kind of item.
 */
package cn.talrolor.lib.widget.navigationbar.model;

import android.support.annotation.Keep;

/**
 * Style of one navigation bar item (title, back or right button). A field left null is not
 * applied, so the view keeps what it has. Sizes are in dp, font size in sp, colours
 * "#(AA)RRGGBB", gravity a {@link NavigationGravity} value.
 */
@Keep
public class NavigationItem {

    /**
     * null keeps the view's current visibility, and false hides it through setVisiable(false).
     */
    private Boolean visible;
    /**
     * Read only by applyButton, so a width on the title style has no effect.
     */
    private Integer width;
    private Integer leftPadding;
    private Integer rightPadding;
    private Integer topPadding;
    private Integer bottomPadding;
    private String backgroundColor;
    private String text;
    private String fontColor;
    private Integer fontSize;
    /**
     * Base64 text. applyButton sets it after imageResource, and applyTitle ignores it.
     */
    private String image;
    /**
     * An Android resource id, used only for buttons.
     */
    private Integer imageResource;
    private Boolean bold;
    /**
     * Stored as the int value of NavigationGravity: 0 left, 1 centre, 2 right. It is converted
     * with fromValue when applied.
     */
    private Integer gravity;

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(Integer leftPadding) {
        this.leftPadding = leftPadding;
    }

    public Integer getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(Integer rightPadding) {
        this.rightPadding = rightPadding;
    }

    public Integer getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(Integer topPadding) {
        this.topPadding = topPadding;
    }

    public Integer getBottomPadding() {
        return bottomPadding;
    }

    public void setBottomPadding(Integer bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * A base64-encoded image.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getImageResource() {
        return imageResource;
    }

    public void setImageResource(Integer imageResource) {
        this.imageResource = imageResource;
    }

    public Boolean getBold() {
        return bold;
    }

    public void setBold(Boolean bold) {
        this.bold = bold;
    }

    public Integer getGravity() {
        return gravity;
    }

    public void setGravity(Integer gravity) {
        this.gravity = gravity;
    }
}
