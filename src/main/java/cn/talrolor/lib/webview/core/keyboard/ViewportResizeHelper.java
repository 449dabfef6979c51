/*
 * Resizes the first child of the content frame to the window's visible height when the soft
 * keyboard covers more than a quarter of the root view, and back to the full root height
 * otherwise. A global layout listener runs the check on each layout pass and acts only when the
 * visible height has changed.
 */
package cn.talrolor.lib.webview.core.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ViewportResizeHelper {

  private View contentView;
  private int lastVisibleHeight;

  private android.view.ViewGroup.LayoutParams layoutParams;

  public static void attach(Activity activity) {
    new ViewportResizeHelper(activity);
  }

  private ViewportResizeHelper(Activity activity) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    // The activity's content must already be set before attach, or there is no first child to
    // resize.
    this.contentView = content.getChildAt(0);
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        adjustLayout();
      }
    });
    // The listener only fires on a later layout pass, so these params are in place before
    // adjustLayout first reads them.
    layoutParams = contentView.getLayoutParams();
  }

  private void adjustLayout() {
    int visibleHeight = visibleHeight();
    // lastVisibleHeight starts at 0, so the first measured height is always acted on.
    if (visibleHeight == lastVisibleHeight) return;
    int fullHeight = contentView.getRootView().getHeight();
    // With a 1920 root and 1100 visible, the keyboard is 820, above 480, so the height becomes
    // 1100. With 1800 visible, 120 is under 480, so the height stays 1920.
    int keyboardHeight = fullHeight - visibleHeight;
    // Treat the keyboard as shown when it covers more than a quarter of the screen
    if (keyboardHeight > (fullHeight / 4)) {
      layoutParams.height = fullHeight - keyboardHeight;
    } else {
      layoutParams.height = fullHeight;
    }
    contentView.requestLayout();
    lastVisibleHeight = visibleHeight;
  }

  private int visibleHeight() {
    Rect r = new Rect();
    contentView.getWindowVisibleDisplayFrame(r);
    return (r.bottom - r.top);
  }
}
