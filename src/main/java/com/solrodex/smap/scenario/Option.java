/*
 * Single shared instance that reads and writes the player's name and story state straight through
 * GlobalPreferences. It keeps no fields of its own, so every answer comes from whatever is saved
 * at the time of the call.
 */
package com.solrodex.smap.scenario;

import com.solrodex.smap.constants.ScenarioConstants;
import com.solrodex.smap.utils.GlobalPreferences;

/**
 * The player's saved options: the registered name and the story in progress.
 */
public final class Option {

    private static final Option INSTANCE = new Option();

    private Option() {
    }

    public static Option getInstance() {
        return INSTANCE;
    }

    public void setName(String firstName, String lastName) {
        GlobalPreferences.getInstance().saveValue("firstName", firstName);
        GlobalPreferences.getInstance().saveValue("lastName", lastName);
    }

    public boolean isNameRegistered() {
        // Only the first name is checked. A saved last name with an empty first name still reads
        // as not registered.
        return GlobalPreferences.getInstance().getString("firstName").length() > 0;
    }

    public void setUserName(String userName) {
        GlobalPreferences.getInstance().saveValue("userName", userName);
    }

    /** A story in progress is stored. */
    public boolean isStoryStarted() {
        // True only after StartActivity has stored a non-free scenario, because free scenarios
        // never write this key.
        return GlobalPreferences.getInstance().getString(ScenarioConstants.KEY_SCENARIO_ID).length() > 0;
    }
}
