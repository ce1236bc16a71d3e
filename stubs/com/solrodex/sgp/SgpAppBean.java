/*
 * Stand-in for the maker's platform library (com.solrodex.sgp): the app's id, read from the
 * string resource app_id.
 */
package com.solrodex.sgp;

import android.content.Context;

public final class SgpAppBean {

    private final String appId;

    private SgpAppBean(String appId) {
        this.appId = appId;
    }

    public static SgpAppBean getInstance(Context context) {
        return new SgpAppBean(context.getString(context.getResources()
                .getIdentifier("app_id", "string", context.getPackageName())));
    }

    public String getAppId() {
        return appId;
    }
}
