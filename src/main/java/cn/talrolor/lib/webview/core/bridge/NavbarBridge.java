/*
 * Wires the navigation bar and the hardware back key to the page. Once a web view is attached, it
 * looks up a NavigationBar and reports back and right button clicks to the page with the button
 * text. The back button and the back key both go through handleBackPress. That asks
 * lib.page.canGoBack() and lets the controller go back unless the page answers "false". If there
 * is no answer within 200 ms, it goes back anyway.
 */
package cn.talrolor.lib.webview.core.bridge;

import android.view.KeyEvent;
import android.view.View;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.controller.BaseJsMethod;
import cn.talrolor.lib.webview.component.jsinterface.ScriptCallback;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;

/**
 * 导航栏Bridge
 */
public class NavbarBridge extends BaseJsMethod {

  @Override
  public void onWebViewAttached(WebViewWrapper webView) {
    super.onWebViewAttached(webView);
    // Null when no navigation bar is found, and then no click listeners are bound.
    final NavigationBar navigationBar = findView(NavigationBar.class);
    if (navigationBar != null) {
      bindBackButton(navigationBar);
      bindRightButton(navigationBar);
    }
  }

  private void bindBackButton(final NavigationBar navigationBar) {
    // Each button is optional and a missing one is simply skipped.
    if (navigationBar.getBackButton() != null) {
      navigationBar.getBackButton().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String backButtonText = navigationBar.getBackButton().getTextString();
          // Null text is sent as an empty string so the script sees '' rather than 'null'.
          backButtonText = (backButtonText != null) ? backButtonText : "";
          executeScript("lib.navbar.onNavbarBackButtonClick('%s');", backButtonText);
          // The page is first told about the click, then asked separately whether going back is
          // allowed.
          handleBackPress();
        }
      });
    }
  }

  private void bindRightButton(final NavigationBar navigationBar) {
    if (navigationBar.getRightButton() != null) {
      navigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String rightButtonText = navigationBar.getRightButton().getTextString();
          rightButtonText = (rightButtonText != null) ? rightButtonText : "";
          // The right button only notifies the page and triggers no navigation here.
          executeScript("lib.navbar.onNavbarRightButtonClick('%s');", rightButtonText);
        }
      });
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is always consumed, so default back handling never runs; going back depends
    // only on handleBackPress. Other keys fall through to the parent.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Logger.logWarn("拦截返回键，交给JS处理");
      handleBackPress();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void handleBackPress() {
    // A flag shared by the script callback and the timeout runnable records whether the page
    // answered.
    final boolean[] called = {false};
    executeScript(new ScriptCallback() {
      @Override
      public void onResult(String retVal) {
        called[0] = true;
        Logger.logInfo(LogModule.WEBVIEW, "canGoBack return value: [%s]", retVal);
        // Only the exact answer "false" keeps the page; anything else goes back.
        boolean canGoBack = !"false".equals(retVal);
        if (canGoBack) {
          // The controller is looked up when the answer arrives and may be null by then, in which
          // case nothing happens.
          WebViewComponent controller = getController();
          if (controller != null) {
            controller.handleBackPressed(true);
          }
        }
      }
    }, "lib.page.canGoBack();");

    // Go back anyway if the page does not answer in time
    AppContext.getMainHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Acts only when the page gave no answer at all within 200 ms.
        if (!called[0]) {
          WebViewComponent controller = getController();
          if (controller != null) {
            controller.handleBackPressed(true);
          }
        }
      }
    }, 200);
  }

}
