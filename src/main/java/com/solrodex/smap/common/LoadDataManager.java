/*
 * Holds the app's loaded data in one shared instance, which loadAllData replaces as a whole. On a
 * background thread, the load fetches data/all.json and parses characters (by reflection onto
 * setters) with their scenarios and albums, plus news, chara-home items and flags. It writes the
 * mails into DatabaseManager, then downloads images and news pages not yet in files/content/. The
 * new instance becomes current and MyPage shows its main screen only when every step succeeds.
 * Otherwise the old instance stays and the app restarts with the system error set. The getters
 * answer lookups by character and scenario id.
 */
package com.solrodex.smap.common;

import android.os.Handler;
import android.os.Looper;

import com.solrodex.sgp.SgpSessionInfo;
import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.MyPageActivity;
import com.solrodex.smap.api.ServerApi;
import com.solrodex.smap.item.CharaHomeItem;
import com.solrodex.smap.item.CharacterItem;
import com.solrodex.smap.item.NewsItem;
import com.solrodex.smap.item.PhotoAlbumItem;
import com.solrodex.smap.item.ScenarioItem;
import com.solrodex.smap.utils.GlobalPreferences;
import com.solrodex.smap.utils.JsonParseUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All the app's data, loaded in one document from the server: characters with their scenarios,
 * news, chara-home items, the mypage image and the unread flags. Mails go into the database.
 */
public final class LoadDataManager {

    /**
     * Starts as an empty instance, so before any load the getters return empty lists and false.
     */
    private static LoadDataManager instance = new LoadDataManager();

    private boolean allDataLoaded = false;
    private List<CharacterItem> characterItems = new ArrayList<CharacterItem>();
    private List<NewsItem> newsItems = new ArrayList<NewsItem>();
    private List<CharaHomeItem> charaHomeItems = new ArrayList<CharaHomeItem>();
    private String mypageImageKey = "";
    private boolean albumUnread = false;
    private boolean unreadIcon = false;

    public static LoadDataManager getInstance() {
        return instance;
    }

    /**
     * Loads everything in the background, then shows MyPage's main screen on the main thread. On
     * failure it sets the system error and restarts the app.
     */
    public static void loadAllData(final MyPageActivity activity) {
        // The user id and the content folder are read on the calling thread, before the worker
        // starts.
        final String userId = SgpSessionInfo.getInstance(activity).getUserId();
        final File contentDir = new File(activity.getFilesDir(), "content");
        new Thread(() -> {
            boolean loaded;
            try {
                // Parsing into a fresh object keeps readers of the current instance from seeing
                // half-filled lists.
                LoadDataManager data = new LoadDataManager();
                data.parse(new JSONObject(ServerApi.get(ServerApi.url(activity, "data/all.json"))), userId);
                for (CharacterItem chara : data.characterItems) {
                    // Each character brings up to three images, each saved under its key name;
                    // fetch skips blank names or urls and files that already exist.
                    fetch(activity, chara.getMypageKeyName(), chara.getMypageUrl(), contentDir);
                    fetch(activity, chara.getCharacterKeyName(), chara.getCharacterUrl(), contentDir);
                    fetch(activity, chara.getMailBoxKeyName(), chara.getMailBoxUrl(), contentDir);
                }
                for (NewsItem news : data.newsItems) {
                    // A news page is stored under the same relative path it is fetched from: news
                    // id 12 gives news/12.html in both places.
                    String page = "news/" + news.getNewsId() + ".html";
                    fetch(activity, page, page, contentDir);
                }
                data.allDataLoaded = true;
                // The swap happens only after every download has finished; an exception at any
                // earlier step leaves the old instance in place.
                instance = data;
                loaded = true;
            } catch (Exception e) {
                loaded = false;
            }
            final boolean succeeded = loaded;
            // The outcome goes back to the main thread because showMainScreen and
            // restartApplication work on the UI.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (succeeded) {
                    activity.showMainScreen();
                } else {
                    // hasSystemError reads this flag after the restart.
                    GlobalPreferences.getInstance().setValue(BaseActivity.KEY_SYSTEM_ERROR, "true");
                    activity.restartApplication();
                }
            });
        }).start();
    }

    private static void fetch(MyPageActivity activity, String name, String url, File dir) throws Exception {
        // A file already present is kept as it is; only missing files are downloaded.
        if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(url) && !new File(dir, name).exists()) {
            ServerApi.download(ServerApi.url(activity, url), new File(dir, name));
        }
    }

    private void parse(JSONObject json, String userId) throws Exception {
        // characters is required, because getJSONArray throws when it is missing and that fails
        // the whole load; news, charaHome and mails may be absent.
        JSONArray characters = json.getJSONArray("characters");
        for (int i = 0; i < characters.length(); i++) {
            characterItems.add(parseCharacter(characters.getJSONObject(i)));
        }
        JSONArray news = json.optJSONArray("news");
        for (int i = 0; news != null && i < news.length(); i++) {
            newsItems.add(new NewsItem(news.getJSONObject(i)));
        }
        JSONArray charaHome = json.optJSONArray("charaHome");
        for (int i = 0; charaHome != null && i < charaHome.length(); i++) {
            charaHomeItems.add(new CharaHomeItem(charaHome.getJSONObject(i)));
        }
        mypageImageKey = JsonParseUtils.getString(json, "mypageImageKey");
        // optBoolean gives false when the key is absent.
        albumUnread = json.optBoolean("albumUnread");
        unreadIcon = json.optBoolean("unreadIcon");
        JSONArray mails = json.optJSONArray("mails");
        for (int i = 0; mails != null && i < mails.length(); i++) {
            JSONObject mail = mails.getJSONObject(i);
            // Mails are written to the database during parsing, keyed by user and mail id, so a
            // mail that arrives again only updates its row.
            DatabaseManager.getInstance().saveMail(userId, mail.getString("characterId"), mail.getString("mailId"),
                    mail.optBoolean("read"));
        }
    }

    /** Sets every CharacterItem field the JSON has through its setter, with the scenarios and albums. */
    private static CharacterItem parseCharacter(JSONObject json) throws Exception {
        CharacterItem chara = new CharacterItem();
        // For each JSON key, the setter named set plus the capitalized key is looked for: key
        // firstName calls setFirstName, and keys with no such setter are skipped.
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            for (Method setter : CharacterItem.class.getMethods()) {
                if (setter.getName().equals("set" + StringUtils.capitalize(key)) && setter.getParameterTypes().length == 1) {
                    Class<?> type = setter.getParameterTypes()[0];
                    // Only long and String setters are filled here; a setter with another
                    // parameter type, such as setScenarios with its list, is skipped, and the
                    // lists are built below.
                    if (type == long.class) {
                        setter.invoke(chara, json.getLong(key));
                    } else if (type == String.class) {
                        setter.invoke(chara, json.getString(key));
                    }
                }
            }
        }
        List<ScenarioItem> scenarios = new ArrayList<ScenarioItem>();
        JSONArray scenarioArray = json.optJSONArray("scenarios");
        for (int i = 0; scenarioArray != null && i < scenarioArray.length(); i++) {
            // Each scenario is given the character's id, which was set above only if the JSON had
            // a characterId key.
            scenarios.add(new ScenarioItem(scenarioArray.getJSONObject(i), chara.getCharacterId()));
        }
        chara.setScenarios(scenarios);
        List<PhotoAlbumItem> albums = new ArrayList<PhotoAlbumItem>();
        JSONArray albumArray = json.optJSONArray("photoAlbums");
        for (int i = 0; albumArray != null && i < albumArray.length(); i++) {
            albums.add(new PhotoAlbumItem(albumArray.getJSONObject(i)));
        }
        chara.setPhotoAlbums(albums);
        return chara;
    }

    public boolean isAllDataLoaded() {
        return allDataLoaded;
    }

    public List<CharacterItem> getCharacterItems() {
        return characterItems;
    }

    public CharacterItem getCharacter(String characterId) {
        for (CharacterItem chara : characterItems) {
            // A linear search in which the first match wins; an unknown id gives null.
            if (chara.getCharacterId().equals(characterId)) {
                return chara;
            }
        }
        return null;
    }

    public List<ScenarioItem> getScenarios(String characterId) {
        CharacterItem chara = getCharacter(characterId);
        // An unknown character gives a new empty list, so callers can loop without a null check.
        return chara == null ? new ArrayList<ScenarioItem>() : chara.getScenarios();
    }

    public String getFirstName(String characterId) {
        CharacterItem chara = getCharacter(characterId);
        return chara == null ? "" : chara.getFirstName();
    }

    public boolean hasPrologue(String characterId) {
        CharacterItem chara = getCharacter(characterId);
        // A character has a prologue when its prologue key name holds a non-whitespace character.
        return chara != null && StringUtils.isNotBlank(chara.getPrologueKeyName());
    }

    public ScenarioItem getScenarioItem(String scenarioId) {
        for (CharacterItem chara : characterItems) {
            // Searches each character's scenarios in list order and returns the first scenario
            // with that id.
            ScenarioItem item = getScenarioItem(chara.getCharacterId(), scenarioId);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    public ScenarioItem getScenarioItem(String characterId, String scenarioId) {
        for (ScenarioItem item : getScenarios(characterId)) {
            if (item.getScenarioId().equals(scenarioId)) {
                return item;
            }
        }
        return null;
    }

    public List<CharaHomeItem> getCharaHomeItems() {
        return charaHomeItems;
    }

    public List<NewsItem> getNewsItems() {
        return newsItems;
    }

    /** The newest news' title: the data lists the newest first. */
    public String getNewsTitle() {
        return newsItems.isEmpty() ? "" : newsItems.get(0).getTitle();
    }

    public String getNewsId() {
        // Gives null, not an empty string as getNewsTitle does, when there is no news.
        return newsItems.isEmpty() ? null : newsItems.get(0).getNewsId();
    }

    public void markNewsRead(String newsId) {
        // Marks every news item with that id, not only the first; an unknown id changes nothing.
        for (NewsItem news : newsItems) {
            if (news.getNewsId().equals(newsId)) {
                news.setReadStatus(1);
            }
        }
    }

    public String getMypageImageKey() {
        return mypageImageKey;
    }

    public boolean isAlbumUnread() {
        return albumUnread;
    }

    public boolean isUnreadIcon() {
        return unreadIcon;
    }
}
