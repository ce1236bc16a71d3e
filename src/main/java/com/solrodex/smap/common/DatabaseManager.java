/*
 * Keeps a single SQLite helper for smap.db, with one mail table keyed by user id and mail id that
 * records each mail's character and a read flag. init must run before getInstance, which returns
 * null until then; BaseActivity calls init in every onCreate.
 */
package com.solrodex.smap.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database: one mail table holding each user's mails and whether they were read.
 */
public final class DatabaseManager extends SQLiteOpenHelper {

    private static DatabaseManager instance;

    private final Context appContext;

    private DatabaseManager(Context appContext) {
        super(appContext, "smap.db", null, 1);
        this.appContext = appContext;
    }

    public static DatabaseManager init(Context context) {
        Context appContext = context.getApplicationContext();
        // A new helper is made only on the first call or when the application context differs, so
        // repeated inits reuse the same helper.
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseManager(appContext);
        }
        return instance;
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mail (user_id TEXT NOT NULL, character_id TEXT NOT NULL, mail_id TEXT NOT NULL,"
                + " read INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (user_id, mail_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveMail(String userId, String characterId, String mailId, boolean read) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("character_id", characterId);
        values.put("mail_id", mailId);
        values.put("read", read ? 1 : 0);
        // CONFLICT_REPLACE turns a second save of the same user and mail id into an overwrite, so
        // the last read flag saved wins.
        getWritableDatabase().insertWithOnConflict("mail", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean hasUnreadMail(String userId) {
        // Counts the user's rows with read 0; any count above zero means there is unread mail.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "mail", "user_id = ? AND read = 0",
                new String[] {userId}) > 0;
    }

    public boolean hasUnreadMail(String userId, String characterId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "mail",
                "user_id = ? AND character_id = ? AND read = 0", new String[] {userId, characterId}) > 0;
    }
}
