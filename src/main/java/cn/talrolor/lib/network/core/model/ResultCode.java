/*
 * HttpResponse starts at Default, and isSuccessful is true only for Success.
 */
package cn.talrolor.lib.network.core.model;

/**
 * 请求结果码
 */
public enum ResultCode {
    Success,
    ParamsError,
    NoNetWork,
    Timeout,
    Interrupt,
    Canceled,
    NoResponse,
    JSONInValid,
    Default
}
