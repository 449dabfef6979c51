/*
 * Keeps the activity's content view as tall as the window's visible area, so it shrinks when the
 * soft keyboard covers part of the screen. attach installs a global layout listener on the content
 * view. Each layout pass measures the visible display frame and adds the status bar height in full
 * screen mode. It changes the layout height only when the result differs from the last one
 * applied.
 */
package cn.talrolor.lib.webview.core.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.talrolor.lib.util.system.DevicesUtils;

/**
 * Adjust viewport when keyboard show
 */
public class KeyboardHeightAdjuster {

  private final View contentView;
  private final boolean fullScreen;
  private final int statusBarHeight;
  private int lastHeight;

  private ViewGroup.LayoutParams layoutParams;

  /**
   * No reference is returned; the instance stays alive through the layout listener it registers.
   */
  public static void attach(Activity activity, boolean fullScreen) {
    new KeyboardHeightAdjuster(activity, fullScreen);
  }

  private KeyboardHeightAdjuster(Activity activity, boolean fullScreen) {
    this.contentView = activity.findViewById(android.R.id.content);
    this.fullScreen = fullScreen;
    this.statusBarHeight = DevicesUtils.getStatusBarHeight(activity);
    // These params are changed in place, and requestLayout makes the new height take effect.
    layoutParams = contentView.getLayoutParams();
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        applyHeight(visibleHeight());
      }
    });
  }

  private void applyHeight(int available) {
    // In full screen the visible frame excludes the status bar area
    if (fullScreen) available += statusBarHeight;
    // Setting the height causes another layout pass; that pass computes the same value and stops
    // here, ending the cycle. Starting from 0, the first real measurement is always applied.
    if (available == lastHeight) return;
    layoutParams.height = available;
    contentView.requestLayout();
    lastHeight = available;
  }

  private int visibleHeight() {
    Rect visible = new Rect();
    contentView.getWindowVisibleDisplayFrame(visible);
    // For a frame with top 72 and bottom 1200 this gives 1128; in full screen with a 72 px status
    // bar the applied height becomes 1200.
    return visible.bottom - visible.top;
  }
}
