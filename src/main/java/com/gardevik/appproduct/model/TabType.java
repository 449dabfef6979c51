package com.gardevik.appproduct.model;

import android.support.annotation.Keep;

/**
 * 首页底部的三个Tab
 */
@Keep
public enum TabType {
    HOME, MSG, ME
}
