/*
 * Loads bitmaps from the app's assets and keeps them in one shared map, keyed by path for
 * originals and by path plus scale for scaled copies. init must run before getInstance is used. A
 * later init replaces the factory and starts with an empty map.
 */
package com.solrodex.smap.scenario.novels.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps from the assets, kept once loaded.
 */
public class NovelsBitmapFactory {

    private static NovelsBitmapFactory instance;

    private final AssetManager assets;
    /**
     * No entry is ever removed, so every bitmap loaded or scaled stays held for the life of this
     * factory.
     */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    private NovelsBitmapFactory(AssetManager assets) {
        this.assets = assets;
    }

    /** Starts a fresh factory over the context's assets. */
    public static void init(Context context) {
        instance = new NovelsBitmapFactory(context.getAssets());
    }

    public static NovelsBitmapFactory getInstance() {
        return instance;
    }

    public Bitmap getBitmap(String path) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            try (InputStream in = assets.open(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // A missing or unreadable asset surfaces as an unchecked exception instead of a
                // null bitmap.
                throw new IllegalStateException("No asset " + path, e);
            }
            cache.put(path, bitmap);
        }
        return bitmap;
    }

    /** The bitmap scaled by scale. */
    public Bitmap getBitmap(String path, float scale) {
        String key = path + "@" + scale;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            Bitmap original = getBitmap(path);
            // Sizes are truncated and kept at least 1. For example, 100 by 40 at 0.5 gives 50 by
            // 20, and 1 by 1 at 0.3 gives 1 by 1.
            bitmap = Bitmap.createScaledBitmap(original, Math.max(1, (int) (original.getWidth() * scale)),
                    Math.max(1, (int) (original.getHeight() * scale)), true);
            cache.put(key, bitmap);
        }
        return bitmap;
    }
}
