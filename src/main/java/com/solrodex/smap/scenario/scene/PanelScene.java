/*
 * Base for full-width panels. It draws a translucent rectangle from the top of the screen down to
 * the menu bar, with a white title, and both follow the scene's alpha so an OpenAction fades them
 * in. A touch inside the rectangle is consumed, which makes SceneManager stop handing it to lower
 * scenes, while touches on the menu bar area pass on.
 */
package com.solrodex.smap.scenario.scene;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.solrodex.smap.scenario.novels.core.ScenarioPreferences;
import com.solrodex.smap.scenario.novels.core.Scene;
import com.solrodex.smap.scenario.novels.core.SceneArgs;

/**
 * A plain panel of one colour with its title over the scene, above the menu bar. It keeps the
 * touches on it from the scene below.
 */
abstract class PanelScene extends Scene {

    private final int color;
    private final String title;

    PanelScene(int color, String title) {
        this.color = color;
        this.title = title;
    }

    private int getPanelHeight() {
        // For example, a 1920-pixel screen with a 160-pixel menu bar gives a 1760-pixel panel.
        return getHeight() - ScenarioPreferences.getInstance().getMenuBarHeight();
    }

    @Override
    public void draw(SceneArgs args, PointF origin) {
        Paint paint = new Paint();
        paint.setColor(color);
        // At full alpha the fill is 220 of 255. Mid-fade, at alpha 128, it is 128 times 220
        // divided by 255, which is 110.
        paint.setAlpha(getAlpha() * 220 / 255);
        args.getCanvas().drawRect(origin.x, origin.y, origin.x + getWidth(), origin.y + getPanelHeight(), paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(getAlpha());
        // On a 1080-pixel-wide screen the text size is 90, with the baseline at 67.5 across and
        // 135 down.
        paint.setTextSize(getWidth() / 12f);
        args.getCanvas().drawText(title, origin.x + getWidth() / 16f, origin.y + getWidth() / 8f, paint);
    }

    @Override
    public boolean handleEvent(SceneArgs args) {
        if (args.isTouchInside(0, 0, getWidth(), getPanelHeight())) {
            // Returning true with the flag cleared still stops the pass, because SceneManager
            // checks isPropagating after each scene.
            args.consume();
        }
        return true;
    }
}
