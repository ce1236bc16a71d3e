/*
 * Keeps a scene's buttons in insertion order, draws them in that order, and passes every touch
 * event to all of them. After each event it remembers which button was tapped, so a scene reads
 * getTappedId after handleEvent.
 */
package com.solrodex.smap.scenario.novels.core;

import android.graphics.PointF;

import com.solrodex.smap.scenario.novels.ui.ImageButton;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A scene's buttons under their ids.
 */
public class UIButtonManager {

    private final Map<Integer, ImageButton> buttons = new LinkedHashMap<Integer, ImageButton>();
    private int tappedId = 0;

    public void add(int id, ImageButton button) {
        // Adding under an existing id replaces that button but keeps its original place in the
        // order.
        buttons.put(id, button);
    }

    public ImageButton get(int id) {
        return buttons.get(id);
    }

    public void draw(SceneArgs args, PointF origin) {
        for (ImageButton button : buttons.values()) {
            button.draw(args, origin);
        }
    }

    public void handleEvent(SceneArgs args) {
        // Reset on every event, so a tap id lasts only until the next event reaches this manager.
        tappedId = 0;
        for (Map.Entry<Integer, ImageButton> entry : buttons.entrySet()) {
            entry.getValue().handleEvent(args);
            if (entry.getValue().isTapped()) {
                // If more than one button reports a tap, the last one in insertion order wins. An
                // id of 0 reads the same as no tap.
                tappedId = entry.getKey();
            }
        }
    }

    /** The id of the button this event tapped, 0 for none. */
    public int getTappedId() {
        return tappedId;
    }

    /** Whether a button is held down. */
    public boolean isTouched() {
        for (ImageButton button : buttons.values()) {
            if (button.isTouched()) {
                return true;
            }
        }
        return false;
    }
}
