/*
 * Hosts a WebViewFragment in a FrameLayout built in code, and picks immersive mode from the "url"
 * intent extra. onCreate applies the immersive choice first. It then builds the window, container
 * and fragment only when the subclass's isImmersiveEnabled returns false; otherwise setupContent
 * is left for the subclass to call. The fragment reference is set by adding or restoring the
 * fragment. It is then shared by key handling, current URL lookup and activity result forwarding,
 * each of which falls back to default behaviour or null while it is unset.
 */
package cn.talrolor.lib.webview.core.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;

import java.util.List;

/**
 * WebView Activity
 */
public abstract class AbstractWebViewActivity extends FragmentActivity {

  private static final String IMMERSIVE_FLAG = "wv_immersive=true";

  private WebViewFragment webViewFragment;
  private boolean immersive = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applyImmersiveMode();
    // With immersive mode enabled no content view exists yet, so setupContent must still be called
    // before the fragment or container can appear.
    if (!isImmersiveEnabled()) {
      setupContent(savedInstanceState);
    }
  }

  private void applyImmersiveMode() {
    // A missing url extra yields null and takes the branch that disables immersive mode.
    String url = getIntent().getStringExtra("url");
    if (url != null && url.contains(IMMERSIVE_FLAG)) {
      immersive = true;
      DevicesUtils.enableImmersiveMode(this);
    } else {
      DevicesUtils.disableImmersiveMode(this);
    }
  }

  protected void setupContent(Bundle savedInstanceState) {
    setupLayout();
    initData(savedInstanceState);
  }

  private void setupLayout() {
    setWindowFlags();
    configureWindow();
    FrameLayout container = new FrameLayout(this);
    // INVISIBLE rather than GONE keeps the container laid out, so showContainer can reveal it
    // later without a relayout of its size.
    if (isContainerVisible()) {
      container.setVisibility(View.VISIBLE);
    } else {
      container.setVisibility(View.INVISIBLE);
    }
    // The same id is the target of the fragment transaction in addWebViewFragment and the lookup
    // in showContainer.
    container.setId(R.id.lib_webview_component_activity_fragment_container);
    setContentView(container);
  }

  protected void showContainer() {
    // Null before setupContent has built the layout, in which case nothing happens.
    View container = findViewById(R.id.lib_webview_component_activity_fragment_container);
    if (container != null) {
      container.setVisibility(View.VISIBLE);
    }
  }

  public void initData(Bundle savedInstanceState) {
    // A saved state means the fragment manager re-creates the fragment itself, so only the
    // reference is recovered; adding here would stack a second fragment.
    if (savedInstanceState != null) {
      restoreFragments();
    } else {
      addWebViewFragment();
    }
  }

  private void restoreFragments() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null) {
      for (Fragment fragment : fragments) {
        // If several WebViewFragments are present, the last one in the list is kept.
        if (fragment instanceof WebViewFragment) {
          webViewFragment = (WebViewFragment) fragment;
        }
      }
    }
  }

  private void addWebViewFragment() {
    // Guards against adding a second fragment when this runs again on the same instance.
    if (webViewFragment == null) {
      webViewFragment = new WebViewFragment();
      // Every intent extra, including url, becomes the fragment's arguments.
      webViewFragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction()
                               .replace(R.id.lib_webview_component_activity_fragment_container, webViewFragment)
                               .commitAllowingStateLoss();
    }
  }

  @TargetApi(11)
  private void setWindowFlags() {
    // This flag needs API 11, hence the TargetApi annotation.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
  }

  private void configureWindow() {
    // Keeps the keyboard hidden on entry and resizes the window when it does show.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The fragment gets the first chance at each key; only when it returns false does the default
    // activity handling, such as finishing on back, run.
    if (webViewFragment != null) {
      if (webViewFragment.dispatchKeyEvent(keyCode, event)) {
        return true;
      }
      return super.onKeyDown(keyCode, event);
    }
    return super.onKeyDown(keyCode, event);
  }

  public String getCurrentUrl() {
    if (webViewFragment != null) {
      return webViewFragment.getCurrentUrl();
    }
    return null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (webViewFragment != null) {
      // Every result is handed on to the fragment, whatever the request code.
      webViewFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  protected abstract boolean isContainerVisible();

  protected abstract boolean isImmersiveEnabled();
}
