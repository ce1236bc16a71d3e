/*
 * Shows or hides a badge image; hide uses GONE, so a hidden badge takes no layout space.
 */
package com.solrodex.smap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The unread badge.
 */
public class UnreadImageView extends ImageView {

    public UnreadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
