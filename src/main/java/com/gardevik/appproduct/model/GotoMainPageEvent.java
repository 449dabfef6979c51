package com.gardevik.appproduct.model;

/**
 * 闪屏结束、进入首页时发送的事件（VersionNode 收到后开始检查版本）
 */
public class GotoMainPageEvent {
}
