/*
 * Builds a vertical banner, a bar with a see-all button over an image, and loads that image from a
 * url on a background thread. setup must come first, since start does nothing without a url.
 * loadCount numbers each load, so stop and release make any load still running drop its result.
 * The loaded flag both prevents repeat loads and decides whether a tap on the image goes to the
 * offline listener.
 */
package com.solrodex.smap.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.URL;

/**
 * The banner: a bar with a see-all button over an image loaded from a url in the background. A
 * tap on the image while it could not be loaded calls the offline listener.
 */
public class BannerView extends LinearLayout {

    private ImageView bannerImage;
    private String url;
    private boolean loaded = false;
    private int loadCount = 0;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setup(Drawable bar, Drawable seeAll, String url, OnClickListener seeAllClick, final OnClickListener offlineClick) {
        this.url = url;
        // Replaces the children from any earlier setup call.
        removeAllViews();
        FrameLayout barLayout = new FrameLayout(getContext());
        ImageView barImage = new ImageView(getContext());
        barImage.setImageDrawable(bar);
        barImage.setAdjustViewBounds(true);
        // The bar spans the width, and adjustViewBounds lets its height follow the drawable's
        // aspect ratio.
        barLayout.addView(barImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ImageView seeAllImage = new ImageView(getContext());
        seeAllImage.setImageDrawable(seeAll);
        seeAllImage.setOnClickListener(seeAllClick);
        // The see-all image sits at the end of the bar, vertically centred, on top of the bar
        // image.
        barLayout.addView(seeAllImage, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL));
        addView(barLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bannerImage = new ImageView(getContext());
        bannerImage.setAdjustViewBounds(true);
        bannerImage.setOnClickListener(v -> {
            // Once the image has loaded, taps on it do nothing.
            if (!loaded) {
                offlineClick.onClick(v);
            }
        });
        addView(bannerImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Loads the banner image in the background and shows it. */
    public void start() {
        // A loaded banner is not fetched again until release clears the flag.
        if (loaded || url == null) {
            return;
        }
        // For example, start takes load 1 and stop raises loadCount to 2. When load 1 posts, 1 is
        // not 2, so its bitmap is dropped.
        final int load = ++loadCount;
        new Thread(() -> {
            Bitmap bitmap = null;
            // Any exception, from a bad url or a network failure, leaves the bitmap null and is
            // not retried here.
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                bitmap = null;
            }
            final Bitmap image = bitmap;
            // Views may only be changed on the main thread, so the result is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                // A failed load leaves loaded false, so the offline listener stays active and a
                // later start tries again.
                if (image != null && load == loadCount && bannerImage != null) {
                    bannerImage.setImageBitmap(image);
                    loaded = true;
                }
            });
        }).start();
    }

    /** A load still running is dropped. */
    public void stop() {
        // The download thread is not interrupted; it runs to its end and its result is then
        // ignored.
        loadCount++;
    }

    public void release() {
        stop();
        if (bannerImage != null) {
            bannerImage.setImageDrawable(null);
        }
        // Clearing the flag lets the next start load again and makes taps go to the offline
        // listener until it does.
        loaded = false;
    }
}
