package com.solrodex.smap.scenario.scene;

import com.solrodex.smap.scenario.novels.core.Scene;

/**
 * The bookmark-save panel; the menu bar closes it when another panel opens.
 */
public class BookmarkSaveScene extends Scene {
}
