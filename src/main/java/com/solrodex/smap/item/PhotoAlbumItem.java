package com.solrodex.smap.item;

import com.solrodex.smap.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One photo of a character's album, as the data gives it.
 */
public final class PhotoAlbumItem implements Serializable {

    private final String photoId;
    private final String photoKeyName;

    /**
     * Fields are read under their own names as JSON keys; nothing else of the entry is kept.
     */
    public PhotoAlbumItem(JSONObject json) {
        photoId = JsonParseUtils.getString(json, "photoId");
        photoKeyName = JsonParseUtils.getString(json, "photoKeyName");
    }
}
