/*
 * Stand-in for WMRouter's core.OnCompleteListener: told how each started route ended. Result codes
 * follow the router: 200 success, 400 bad request, 403 forbidden, 404 not found, 500 error.
 */
package com.sankuai.waimai.router.core;

public interface OnCompleteListener {
    void onSuccess(UriRequest request);

    void onError(UriRequest request, int resultCode);
}
