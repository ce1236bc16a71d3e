package com.solrodex.smap.scenario.novels.core;

import android.graphics.PointF;

import com.solrodex.smap.scenario.novels.ChainsObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs a scenario's chain of scenes: draws the current one with its attached scenes and the
 * scenes added over everything (the menu bar), and hands touches to them from the top down.
 */
public class SceneManager {

    /** The chain: a root, then the scenario's scenes. */
    public static final class Chain {
        /**
         * The root is a plain Scene before the first, so the first tap moves onto the first scene.
         */
        private final Scene root = new Scene();
        private ChainsObject current = root;

        public ChainsObject getCurrent() {
            return current;
        }

        /** Moves to the next scene; false when the current one is the last. */
        public boolean moveNext() {
            ChainsObject next = current.getNext();
            if (next == null) {
                return false;
            }
            current = next;
            return true;
        }
    }

    /**
     * Ascending z-order; the sort is stable, so equal z keeps insertion order.
     */
    private static final Comparator<Scene> BY_Z_ORDER = (a, b) -> Integer.compare(a.getZOrder(), b.getZOrder());

    private final Chain chain = new Chain();
    private final List<Scene> overlays = new ArrayList<Scene>();

    public SceneManager(Scene first) {
        // first may be null; then the chain ends at the root.
        chain.root.next = first;
    }

    public Chain getChain() {
        return chain;
    }

    public boolean isRoot(ChainsObject object) {
        return object == chain.root;
    }

    /** A scene drawn over the chain on every frame. */
    public void add(Scene scene) {
        overlays.add(scene);
    }

    public static void attach(ChainsObject parent, Scene scene) {
        // The parent must be a Scene; any other ChainsObject throws ClassCastException.
        scene.parent = (Scene) parent;
        scene.parent.children.add(scene);
        // Resorted on every attach so draws go lowest z first.
        Collections.sort(scene.parent.children, BY_Z_ORDER);
    }

    /** The scene of that class name attached under the current one, or null. */
    public Scene findScene(String simpleName) {
        // Searches depth-first below the current scene, not the scene itself nor the overlays; the
        // first match wins.
        for (Scene scene : attached((Scene) chain.current, new ArrayList<Scene>())) {
            if (scene.getClass().getSimpleName().equals(simpleName)) {
                return scene;
            }
        }
        return null;
    }

    public boolean hasScene(String simpleName) {
        return findScene(simpleName) != null;
    }

    private static List<Scene> attached(Scene scene, List<Scene> found) {
        for (Scene child : scene.children) {
            found.add(child);
            attached(child, found);
        }
        return found;
    }

    /** Draws one frame; returns whether an action still runs. */
    public boolean draw(SceneArgs args) {
        List<Scene> order = new ArrayList<Scene>();
        // Draw order: the current scene, its attached scenes depth-first, then the overlays on
        // top.
        order.add((Scene) chain.current);
        attached((Scene) chain.current, order);
        order.addAll(overlays);
        boolean busy = false;
        // Every scene draws at the same zero origin.
        PointF origin = new PointF(0, 0);
        for (Scene scene : order) {
            // Actions run before the draw so the frame shows the new alpha; the non-short-circuit
            // |= keeps every scene's actions running.
            busy |= scene.runActions();
            scene.draw(args, origin);
        }
        return busy;
    }

    /** Hands the touch to the scenes from the top down; returns whether it went through all of them. */
    public boolean handleEvent(SceneArgs args) {
        // Touch order reverses drawing: overlays in the order added, then attached scenes from the
        // last drawn, then the current scene.
        List<Scene> order = new ArrayList<Scene>(overlays);
        List<Scene> below = attached((Scene) chain.current, new ArrayList<Scene>());
        Collections.reverse(below);
        order.addAll(below);
        order.add((Scene) chain.current);
        for (Scene scene : order) {
            // Either a false return or a consumed event stops the rest.
            if (!scene.handleEvent(args) || !args.isPropagating()) {
                return false;
            }
        }
        return true;
    }
}
