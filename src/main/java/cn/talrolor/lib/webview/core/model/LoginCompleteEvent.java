package cn.talrolor.lib.webview.core.model;

/**
 * 登录完成事件，AppNode 收到后回到首页
 */
public class LoginCompleteEvent {
}
