/*
 * Holds the preference keys that StartActivity writes when a non-free scenario opens; Option
 * checks only the scenario-id key to tell whether a story is stored.
 */
package com.solrodex.smap.constants;

/**
 * Saved keys of the story in progress.
 */
public final class ScenarioConstants {

    public static final String KEY_SCENARIO_ID = "NOW_ADV_SCENARIO_ID";
    public static final String KEY_STORY_TITLE = "NOW_ADV_STORY_TITLE";
    public static final String KEY_CHAPTER_TITLE = "NOW_ADV_CHAPTER_TITLE";

    private ScenarioConstants() {
    }
}
