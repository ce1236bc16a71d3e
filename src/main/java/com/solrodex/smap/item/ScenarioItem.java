/*
 * Parses one scenario entry from JSON into a serializable value object. The character id comes
 * from the caller, not from the JSON. Every other field is read once in the constructor. Only the
 * purchase status can change later, so a purchase can be recorded on the item already held.
 */
package com.solrodex.smap.item;

import com.solrodex.smap.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One scenario of a character. type 1: free scenario, 2: story. releaseStatus 0: on sale,
 * 1: coming soon. purchaseStatus 1: bought. chapterTitle "0": no chapter.
 */
public final class ScenarioItem implements Serializable {

    private final String scenarioId;
    private final String characterId;
    private final String title;
    private final String chapterTitle;
    private final int type;
    private final int releaseStatus;
    private int purchaseStatus;
    private final String imageFileName;
    private final String imageUrl;
    private final int imageWidth;
    private final int imageHeight;

    /**
     * Taken from the argument rather than the JSON, so the same JSON parsed under two character
     * ids gives two items.
     */
    public ScenarioItem(JSONObject json, String characterId) {
        this.characterId = characterId;
        scenarioId = JsonParseUtils.getString(json, "scenarioId");
        title = JsonParseUtils.getString(json, "title");
        // When the key is absent this falls back to "0", which the class comment defines as no
        // chapter.
        chapterTitle = json.optString("chapterTitle", "0");
        // optInt gives 0 for each absent number below. A missing type matches neither 1 nor 2, a
        // missing releaseStatus reads as on sale, and a missing size reads as 0 by 0.
        type = json.optInt("type");
        releaseStatus = json.optInt("releaseStatus");
        purchaseStatus = json.optInt("purchaseStatus");
        imageFileName = JsonParseUtils.getString(json, "imageFileName");
        imageUrl = JsonParseUtils.getString(json, "imageUrl");
        imageWidth = json.optInt("imageWidth");
        imageHeight = json.optInt("imageHeight");
    }

    public String getScenarioId() {
        return scenarioId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public String getTitle() {
        return title;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public int getType() {
        return type;
    }

    public int getReleaseStatus() {
        return releaseStatus;
    }

    public int getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    /**
     * Only the value 1 counts as bought; 0 or any other number reads as not bought.
     */
    public boolean isPurchased() {
        return purchaseStatus == 1;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
