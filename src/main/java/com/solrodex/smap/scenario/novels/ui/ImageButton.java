/*
 * A button with fixed bounds and two images, normal and pressed. draw scales the current image
 * into its bounds shifted by the given origin. handleEvent follows one gesture through down, move
 * and up to decide the pressed state and whether this event completed a tap. The tapped flag holds
 * only until the next event.
 */
package com.solrodex.smap.scenario.novels.ui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.solrodex.smap.scenario.novels.core.SceneArgs;

/**
 * A drawn button: image 0 normal, image 1 held down. A disabled button draws dimmed and never
 * taps.
 */
public class ImageButton {

    private final int x;
    private final int y;
    private final int w;
    private final int h;
    private final Bitmap[] images = new Bitmap[2];
    private boolean enabled = true;
    private boolean touched = false;
    private boolean tapped = false;

    public ImageButton(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public void setImage(int state, Bitmap bitmap) {
        images[state] = bitmap;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isTapped() {
        return tapped;
    }

    public boolean isTouched() {
        return touched;
    }

    public void draw(SceneArgs args, PointF origin) {
        Bitmap image = images[touched ? 1 : 0];
        Paint paint = new Paint();
        if (!enabled) {
            // 96 of 255 draws a disabled button at about a third of full opacity.
            paint.setAlpha(96);
        }
        int left = (int) origin.x + x;
        int top = (int) origin.y + y;
        // The whole bitmap is scaled to fill the w by h rectangle, whatever its own size.
        args.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect(left, top, left + w, top + h), paint);
    }

    /** A tap is a touch that goes down and up inside the button. */
    public void handleEvent(SceneArgs args) {
        tapped = false;
        // The hit test uses x and y without the origin used in draw. A disabled button is never
        // inside, so it can never be pressed or tapped.
        boolean inside = enabled && args.isTouchInside(x, y, w, h);
        switch (args.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touched = inside;
            break;
        case MotionEvent.ACTION_MOVE:
            // Sliding out cancels the press, and sliding back in does not restore it.
            touched = touched && inside;
            break;
        case MotionEvent.ACTION_UP:
            // Down inside then up inside taps. Down outside, sliding in, then up does not, because
            // touched never became true.
            tapped = touched && inside;
            touched = false;
            break;
        default:
            // Any other action, such as a cancel, clears the press without a tap.
            touched = false;
            break;
        }
    }
}
