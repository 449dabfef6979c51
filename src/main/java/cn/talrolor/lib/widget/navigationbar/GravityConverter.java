/*
 * Turns a NavigationStyle into setter calls on a NavigationBar and its three parts, and maps
 * NavigationGravity to Android gravity flags. apply is the entry point: it sets the bar's height,
 * then the box fields of the bar, then the title and the back and right buttons through applyTitle
 * and applyButton, and last the activity's status bar. applyTitle and applyButton each start with
 * applyBox for the fields every item shares. Every field is checked for null first, so a null
 * field leaves that property of the view as it was.
 */
package cn.talrolor.lib.widget.navigationbar;

import android.app.Activity;
import android.view.Gravity;

import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.widget.navigationbar.api.NavigationTitle;
import cn.talrolor.lib.widget.navigationbar.model.NavigationGravity;
import cn.talrolor.lib.widget.navigationbar.model.NavigationItem;
import cn.talrolor.lib.widget.navigationbar.style.NavigationStyle;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.view.NavigationButton;

/**
 * Applies a NavigationStyle to a NavigationBar, and turns NavigationGravity into Android gravity.
 */
public class GravityConverter {

    /**
     * Android gravity for a text: vertically centred, horizontally as given (left when null).
     */
    public static int toGravity(NavigationGravity gravity) {
        // Gravity.CENTER already centres on both axes, so no CENTER_VERTICAL is added here.
        if (gravity == NavigationGravity.CENTER) {
            return Gravity.CENTER;
        }
        if (gravity == NavigationGravity.RIGHT) {
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        // Reached for LEFT and also for null, so an unknown alignment falls back to left.
        return Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }

    /**
     * Copies every field the style sets onto the bar, its title and buttons, and the status bar
     * of the activity. The bar must already be added to its parent, so its height and the
     * buttons' widths can be set.
     */
    public static void apply(Activity activity, NavigationBar bar, NavigationStyle style) {
        // Height goes first. NavigationBar.setHeight only takes effect once the bar is in its
        // parent, which is why apply needs the bar added already.
        if (style.getHeight() != null) {
            bar.setHeight(style.getHeight());
        }
        // The bar itself is styled through the same applyBox as its title and buttons.
        applyBox(bar, style.getVisible(), style.getLeftPadding(), style.getRightPadding(),
                style.getTopPadding(), style.getBottomPadding(), style.getBackgroundColor());
        applyTitle(bar.getTitleView(), style.getTitle());
        applyButton(bar.getBackButton(), style.getLeftButton());
        applyButton(bar.getRightButton(), style.getRightButton());
        // The status bar comes last. applyStatusBar returns at once when the activity is null, so
        // a caller without an activity still gets the bar styled.
        applyStatusBar(activity, style.getStatusBar());
    }

    private static void applyTitle(NavigationTitle title, NavigationItem item) {
        applyBox(title, item.getVisible(), item.getLeftPadding(), item.getRightPadding(),
                item.getTopPadding(), item.getBottomPadding(), item.getBackgroundColor());
        if (item.getText() != null) {
            title.setText(item.getText());
        }
        if (item.getFontColor() != null) {
            title.setFontColor(item.getFontColor());
        }
        if (item.getFontSize() != null) {
            title.setFontSize(item.getFontSize());
        }
        if (item.getBold() != null) {
            title.setBold(item.getBold());
        }
        if (item.getGravity() != null) {
            // The style stores gravity as an int. fromValue returns null for anything but 0, 1 or
            // 2, so a value such as 3 passes null to setGravity.
            title.setGravity(NavigationGravity.fromValue(item.getGravity()));
        }
    }

    private static void applyButton(NavigationButton button, NavigationItem item) {
        applyBox(button, item.getVisible(), item.getLeftPadding(), item.getRightPadding(),
                item.getTopPadding(), item.getBottomPadding(), item.getBackgroundColor());
        // A bar's buttons have no width until setWidth is called, so a style without width leaves
        // them that way.
        if (item.getWidth() != null) {
            button.setWidth(item.getWidth());
        }
        if (item.getText() != null) {
            button.setText(item.getText());
        }
        if (item.getFontColor() != null) {
            button.setFontColor(item.getFontColor());
        }
        if (item.getFontSize() != null) {
            button.setFontSize(item.getFontSize());
        }
        // When both are set, imageResource is applied first and the base64 image second, so
        // setImage is the last image call.
        if (item.getImageResource() != null) {
            button.setImageResource(item.getImageResource());
        }
        if (item.getImage() != null) {
            button.setImage(item.getImage());
        }
        if (item.getBold() != null) {
            button.setBold(item.getBold());
        }
        if (item.getGravity() != null) {
            button.setGravity(NavigationGravity.fromValue(item.getGravity()));
        }
    }

    /**
     * The fields every view of the bar has: visibility, paddings and background.
     */
    private static void applyBox(cn.talrolor.lib.widget.navigationbar.item.NavigationItem view,
                                 Boolean visible, Integer leftPadding, Integer rightPadding,
                                 Integer topPadding, Integer bottomPadding, String backgroundColor) {
        if (visible != null) {
            // setVisiable is the item interface's own spelling.
            view.setVisiable(visible);
        }
        if (leftPadding != null) {
            view.setLeftPadding(leftPadding);
        }
        if (rightPadding != null) {
            view.setRightPadding(rightPadding);
        }
        if (topPadding != null) {
            view.setTopPadding(topPadding);
        }
        if (bottomPadding != null) {
            view.setBottomPadding(bottomPadding);
        }
        if (backgroundColor != null) {
            view.setBackgroundColor(backgroundColor);
        }
    }

    private static void applyStatusBar(Activity activity, NavigationStyle.StatusBar statusBar) {
        // Boolean.TRUE.equals treats a null effective like false, so the status bar is touched
        // only when the style sets effective to true.
        if (activity == null || !Boolean.TRUE.equals(statusBar.getEffective())) {
            return;
        }
        // visible and immersive are applied independently, visible first. A null value leaves that
        // aspect of the status bar unchanged.
        if (statusBar.getVisible() != null) {
            if (statusBar.getVisible()) {
                DevicesUtils.showStatusBar(activity);
            } else {
                DevicesUtils.hideStatusBar(activity);
            }
        }
        if (statusBar.getImmersive() != null) {
            if (statusBar.getImmersive()) {
                DevicesUtils.enableImmersiveMode(activity);
            } else {
                DevicesUtils.disableImmersiveMode(activity);
            }
        }
    }
}
