/*
 * Sends a reward event, with its id and its time in milliseconds, to the server on a new thread. A
 * failed post is only logged, and the caller gets no result.
 */
package com.solrodex.smap.api;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/**
 * Registers a game incentive (a reward event) with the server, in the background.
 */
public class GameIncentiveRegistrationApi {

    private final Context context;

    public GameIncentiveRegistrationApi(Context context) {
        this.context = context;
    }

    public void register(final String incentiveId, final long timeMillis) {
        new Thread(() -> {
            try {
                // post also adds the session's user id to the form.
                ServerApi.post(context, "incentive", "incentiveId", incentiveId, "time", String.valueOf(timeMillis));
            } catch (IOException e) {
                Log.w("GameIncentive", "incentive " + incentiveId + " not registered: " + e);
            }
        }).start();
    }
}
