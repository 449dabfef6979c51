/*
 * A ready-made web view screen whose container is visible from the start, whose content is built
 * in onCreate and which slides out to the right on finish.
 */
package cn.talrolor.lib.webview.core.activity;

import cn.talrolor.lib.webview.core.R;

public class DefaultWebViewActivity extends AbstractWebViewActivity {
  @Override
  protected boolean isContainerVisible() {
    return true;
  }

  @Override
  protected boolean isImmersiveEnabled() {
    return false;
  }

  // 关闭页面时的动画
  @Override
  public void finish() {
    super.finish();
    // Placed right after finish so the animation applies to this closing transition.
    overridePendingTransition(R.anim.lib_widget_push_right_in, R.anim.lib_widget_push_right_out);
  }
}
