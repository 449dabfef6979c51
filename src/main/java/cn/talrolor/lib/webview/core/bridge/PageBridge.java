package cn.talrolor.lib.webview.core.bridge;

import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.controller.BaseJsMethod;
import cn.talrolor.lib.webview.core.model.NewPageParameter;

/**
 * Page相关
 */
public class PageBridge extends BaseJsMethod {

  public void notifyNewPage(NewPageParameter pageParameter) {
    // Parameters reach the page as a JSON string inside single quotes, every character written as
    // a unicode escape, so quotes and backslashes in the values cannot end the literal.
    String paramString = JsonUtils.toJson(pageParameter);
    executeScript("lib.page.onNewPageCallback('%s');", StringUtils.encodeUnicodeEscapes(paramString));
  }

  public void notifyLayerClosed() {
    executeScript("lib.page.onLayerCloseCallback();");
  }

  /**
   * Plain notification; no return value is read.
   */
  public void notifyPageWillAppear() {
    executeScript("lib.page.onPageWillAppear();");
  }

}
