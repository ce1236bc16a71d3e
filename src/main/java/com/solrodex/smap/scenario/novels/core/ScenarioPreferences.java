/*
 * Single shared holder for the menu bar height, which PanelScene subtracts from the screen height
 * to size its panel.
 */
package com.solrodex.smap.scenario.novels.core;

/**
 * Values of the scenario view that its scenes share.
 */
public class ScenarioPreferences {

    private static final ScenarioPreferences INSTANCE = new ScenarioPreferences();

    /**
     * Stays 0 until set, in which case panels cover the full screen height.
     */
    private int menuBarHeight = 0;

    public static ScenarioPreferences getInstance() {
        return INSTANCE;
    }

    public int getMenuBarHeight() {
        return menuBarHeight;
    }

    public void setMenuBarHeight(int menuBarHeight) {
        this.menuBarHeight = menuBarHeight;
    }
}
