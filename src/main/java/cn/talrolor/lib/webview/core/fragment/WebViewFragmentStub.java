package cn.talrolor.lib.webview.core.fragment;

/**
 * 该类作为占位作用.
 */
public class WebViewFragmentStub {
}
