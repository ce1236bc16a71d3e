package com.solrodex.smap.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrodex.smap.utils.GlobalPreferences;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Fetches a scenario into files/scenario/ in the background, unless the local copy exists and is
 * not marked out of date.
 */
public class ScenarioDownloadApi {

    public interface OnScenarioDownloadFinishedListener {
        /** On the main thread; scenarioId is null when no answer came at all. */
        void onScenarioDownloadFinished(int httpCode, String scenarioId, String message);
    }

    /** Saved value prefix: "true" when the local copy of a scenario is out of date. */
    public static final String KEY_OUT_OF_DATE = "scenarioOutOfDate_";

    private final Context context;
    private final OnScenarioDownloadFinishedListener listener;

    public ScenarioDownloadApi(Context context, OnScenarioDownloadFinishedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static File getScenarioFile(Context context, String scenarioId) {
        // scenarioId becomes part of the path, so an id with "/" lands in a subdirectory.
        return new File(context.getFilesDir(), "scenario/" + scenarioId);
    }

    public void download(final String scenarioId) {
        final File file = getScenarioFile(context, scenarioId);
        // This is decided on the calling thread, before the background thread starts.
        final boolean current = file.exists()
                && !"true".equals(GlobalPreferences.init(context).getString(KEY_OUT_OF_DATE + scenarioId));
        new Thread(() -> {
            int code = HttpURLConnection.HTTP_OK;
            String id = scenarioId;
            String message = "OK";
            // A current copy makes no request, but the callback still fires, with 200 and "OK".
            if (!current) {
                try {
                    // A non-200 code passes through with the id set; the file is written only on
                    // 200.
                    code = ServerApi.download(ServerApi.url(context, "scenario/" + scenarioId), file);
                    message = "HTTP " + code;
                } catch (IOException e) {
                    code = -1;
                    // A null id is reserved for no answer at all.
                    id = null;
                    message = e.toString();
                }
            }
            final int httpCode = code;
            final String answeredId = id;
            final String answer = message;
            new Handler(Looper.getMainLooper()).post(() -> listener.onScenarioDownloadFinished(httpCode, answeredId, answer));
        }).start();
    }
}
