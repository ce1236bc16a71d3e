/*
 * Keeps one process-wide instance that pairs a private SharedPreferences file named
 * global_preferences with an in-memory string map. The map is filled from that file only when an
 * instance is built. setValue changes only memory and saveValue changes only the file, so a saved
 * value reaches getValue only after a new instance loads it. getInstance returns null until init
 * has run, and the screen sizes stay 0 until attach has run.
 */
package com.solrodex.smap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide values: setValue/getValue in memory, saveValue/getString saved. The saved values are
 * loaded into memory when the app starts.
 */
public final class GlobalPreferences {

    /**
     * Replaced by init whenever the application context differs from the one it was built with.
     */
    private static GlobalPreferences instance;

    private final Context appContext;
    private final SharedPreferences store;
    private final Map<String, String> values = new HashMap<String, String>();
    private int screenWidth;
    private int screenHeight;

    private GlobalPreferences(Context appContext) {
        this.appContext = appContext;
        store = appContext.getSharedPreferences("global_preferences", Context.MODE_PRIVATE);
        // Every stored type is turned into a string, so a saved boolean true reads back from
        // getValue as "true".
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public static GlobalPreferences init(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new GlobalPreferences(appContext);
        }
        return instance;
    }

    public static GlobalPreferences getInstance() {
        return instance;
    }

    public void attach(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /** The value in memory, "" when there is none. */
    public String getValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void saveValue(String key, String value) {
        // Writes asynchronously and leaves the in-memory map untouched, so getValue still returns
        // the old value.
        store.edit().putString(key, value).apply();
    }

    /** The saved value, "" when there is none. */
    public String getString(String key) {
        return store.getString(key, "");
    }

    public void setRestartRequired(boolean restartRequired) {
        // Held in memory only, so it is lost whenever a new instance is built.
        setValue("restartRequired", String.valueOf(restartRequired));
    }
}
