/*
 * Stand-in for the maker's sign-in service (com.solrodex.sgp): a local user id made once and
 * kept on this device, and the user name the service knows ("" until one is stored).
 */
package com.solrodex.sgp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class SgpSessionInfo {

    private final SharedPreferences store;

    private SgpSessionInfo(SharedPreferences store) {
        this.store = store;
    }

    public static SgpSessionInfo getInstance(Context context) {
        return new SgpSessionInfo(context.getSharedPreferences("sgp_session", Context.MODE_PRIVATE));
    }

    public String getUserId() {
        String userId = store.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            store.edit().putString("userId", userId).apply();
        }
        return userId;
    }

    public String getUserName() {
        return store.getString("userName", "");
    }

    public void clear() {
        store.edit().clear().apply();
    }
}
