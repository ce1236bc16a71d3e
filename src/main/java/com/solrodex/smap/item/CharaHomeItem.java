package com.solrodex.smap.item;

import com.solrodex.smap.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of the character home screen, as the data gives it.
 */
public final class CharaHomeItem implements Serializable {

    private final String characterId;
    private final String homeKeyName;

    /**
     * Fields are read under their own names as JSON keys; nothing else of the entry is kept.
     */
    public CharaHomeItem(JSONObject json) {
        characterId = JsonParseUtils.getString(json, "characterId");
        homeKeyName = JsonParseUtils.getString(json, "homeKeyName");
    }
}
