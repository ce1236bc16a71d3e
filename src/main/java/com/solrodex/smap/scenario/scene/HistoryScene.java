/*
 * A PanelScene tinted dark blue and titled History.
 */
package com.solrodex.smap.scenario.scene;

import android.graphics.Color;

/**
 * The history panel.
 */
public class HistoryScene extends PanelScene {

    public HistoryScene() {
        super(Color.rgb(30, 60, 120), "History");
    }
}
