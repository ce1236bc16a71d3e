package com.solrodex.smap.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

/**
 * Looks the app's resources up by name.
 */
public class ResourceHelper {

    private final Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    public int getIdentifier(String name, String type) {
        // 0 when the app's package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getResourceId(String name, String type) {
        return getIdentifier(name, type);
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    /** The drawable, or null when there is no such resource. */
    public Drawable getDrawable(String name) {
        int id = getIdentifier(name, "drawable");
        // Passing the theme lets theme attributes in the drawable resolve.
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    /** The string, or null when there is no such resource. */
    public String getString(String name) {
        int id = getIdentifier(name, "string");
        return id == 0 ? null : context.getString(id);
    }

    /** The raw resource opening_movie, or null when none is shipped. */
    public Uri getOpeningMovie() {
        int id = getIdentifier("opening_movie", "raw");
        return id == 0 ? null : Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
    }

    /** 0: production, 1: staging, 2: development */
    public int getServerType() {
        // There is no 0 check here, so a missing server_type resource makes getInteger throw
        // Resources.NotFoundException.
        return context.getResources().getInteger(getIdentifier("server_type", "integer"));
    }

    public void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
