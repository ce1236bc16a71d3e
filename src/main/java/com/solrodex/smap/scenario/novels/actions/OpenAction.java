package com.solrodex.smap.scenario.novels.actions;

import com.solrodex.smap.scenario.novels.core.Scene;

/**
 * Opens a scene: fades it in over a few frames, during which the scene is busy.
 */
public class OpenAction {

    /**
     * Alpha climbs 0, 64, 128, 192, then 255 by the clamp, so the fade lasts four frames.
     */
    private static final int STEP = 64;

    private final Scene scene;

    public OpenAction(Scene scene) {
        this.scene = scene;
        // The scene is invisible as soon as the action is made, before its first frame.
        scene.setAlpha(0);
    }

    /** One frame; returns whether the action still runs. */
    public boolean run() {
        scene.setAlpha(Math.min(255, scene.getAlpha() + STEP));
        return scene.getAlpha() < 255;
    }
}
