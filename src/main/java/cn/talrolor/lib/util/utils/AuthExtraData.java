package cn.talrolor.lib.util.utils;

import android.support.annotation.Keep;

/**
 * 页面通过 auth.setExtraData 保存的附加登录数据（JSON）
 */
@Keep
public class AuthExtraData {
}
