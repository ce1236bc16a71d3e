/*
 * A PanelScene tinted dark red and titled Bookmarks; drawing and touch handling come from
 * PanelScene.
 */
package com.solrodex.smap.scenario.scene;

import android.graphics.Color;

import com.solrodex.smap.scenario.novels.core.SceneManager;

/**
 * The bookmark panel.
 */
public class BookmarkScene extends PanelScene {

    public BookmarkScene(SceneManager manager) {
        super(Color.rgb(120, 40, 70), "Bookmarks");
    }
}
