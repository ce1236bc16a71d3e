package com.solrodex.smap.scenario.novels.core;

import android.graphics.PointF;

import com.solrodex.smap.scenario.novels.ChainsObject;
import com.solrodex.smap.scenario.novels.actions.OpenAction;
import com.solrodex.smap.utils.GlobalPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene of the scenario view, the size of the screen. It may hold child scenes drawn over it,
 * and runs its actions frame by frame, being busy while one runs. A plain Scene draws nothing.
 */
public class Scene implements ChainsObject {

    /**
     * next, parent and children are set by SceneManager in this package.
     */
    Scene next;
    Scene parent;
    /**
     * Kept sorted by z-order by SceneManager.attach; lower z draws first.
     */
    final List<Scene> children = new ArrayList<Scene>();
    private final List<OpenAction> actions = new ArrayList<OpenAction>();
    private int zOrder = 0;
    /**
     * 255 is fully opaque; OpenAction sets it to 0 and fades it back up.
     */
    private int alpha = 255;

    public int getWidth() {
        // Every scene is the size of the screen, read fresh on each call.
        return GlobalPreferences.getInstance().getScreenWidth();
    }

    public int getHeight() {
        return GlobalPreferences.getInstance().getScreenHeight();
    }

    public int getZOrder() {
        return zOrder;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void addAction(OpenAction action) {
        actions.add(action);
    }

    public boolean isBusy() {
        return !actions.isEmpty();
    }

    /** Runs one frame of each action; returns whether any still runs. */
    boolean runActions() {
        // Runs backwards so removing a finished action leaves the unvisited indices unchanged.
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (!actions.get(i).run()) {
                actions.remove(i);
            }
        }
        return isBusy();
    }

    @Override
    public ChainsObject getNext() {
        return next;
    }

    /** Detaches this scene from its parent and disposes it. */
    public void close() {
        // Only the link to the parent is cut; this scene's own children stay attached to it.
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
        dispose();
    }

    public void draw(SceneArgs args, PointF origin) {
    }

    /** Returns false to keep the event from the scenes below. */
    public boolean handleEvent(SceneArgs args) {
        // By default the event passes on.
        return true;
    }

    public void dispose() {
    }
}
