/*
 * Stand-in for WMRouter's common.DefaultUriRequest: a UriRequest built up with String extras.
 */
package com.sankuai.waimai.router.common;

import android.content.Context;

import com.sankuai.waimai.router.core.UriRequest;

public class DefaultUriRequest extends UriRequest {

    public DefaultUriRequest(Context context, String uri) {
        super(context, uri);
    }

    public DefaultUriRequest putExtra(String name, String value) {
        getExtras().putString(name, value);
        return this;
    }
}
