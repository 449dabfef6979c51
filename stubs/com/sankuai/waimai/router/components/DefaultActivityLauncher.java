/*
 * Stand-in for WMRouter's components.DefaultActivityLauncher: starts the activity a route resolved
 * to; apps override startActivityByDefault (e.g. to add FLAG_ACTIVITY_NEW_TASK).
 */
package com.sankuai.waimai.router.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.core.UriRequest;

public class DefaultActivityLauncher {

    /**
     * Returns the router result code: 200 started, 404 no such activity, 403 not allowed.
     */
    public int startActivity(UriRequest request, Intent intent) {
        return startActivityByDefault(request, request.getContext(), intent, null, true);
    }

    protected int startActivityByDefault(UriRequest request, Context context, Intent intent,
                                         Integer requestCode, boolean internal) {
        try {
            if (requestCode != null && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            return 200;
        } catch (ActivityNotFoundException e) {
            Debugger.i("Activity not found: %s", intent);
            return 404;
        } catch (SecurityException e) {
            Debugger.fatal(e);
            return 403;
        }
    }
}
