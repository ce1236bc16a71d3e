/*
 * Reads one news entry's id, title and read status from a JSON object, and lets callers mark it
 * read afterwards.
 */
package com.solrodex.smap.item;

import com.solrodex.smap.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * One news entry. readStatus 1: read.
 */
public final class NewsItem {

    private final String newsId;
    private final String title;
    private int readStatus;

    public NewsItem(JSONObject json) {
        newsId = JsonParseUtils.getString(json, "newsId");
        title = JsonParseUtils.getString(json, "title");
        // optInt gives 0 when the key is absent, so an entry without readStatus starts as unread.
        readStatus = json.optInt("readStatus");
    }

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
}
