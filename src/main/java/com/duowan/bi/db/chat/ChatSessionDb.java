/*
 * Stores private-message sessions in one SQLite table whose primary key is the owner uid paired
 * with the other user's uid, so an owner has at most one row per user. A lazily made singleton
 * helper backs static methods that read an owner's sessions newest first, insert or replace one
 * session or a batch, and delete one owner's rows or a single session. The public methods are
 * static synchronized, so calls from different threads run one at a time.
 */
package com.duowan.bi.db.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.wup.ZB.ChatSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the private-message session list, one table of sessions keyed by the owner
 * (the signed-in user) and the other user. Callers run it off the main thread where they can.
 */
public class ChatSessionDb extends SQLiteOpenHelper {
    private static final String DB_NAME = "chat_session.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "chat_session";

    /**
     * Created on first use with the context from AppContextHolder and then reused for every call.
     */
    private static ChatSessionDb instance;

    private ChatSessionDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private static synchronized ChatSessionDb get() {
        if (instance == null) {
            instance = new ChatSessionDb(AppContextHolder.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (owner_uid INTEGER NOT NULL, peer_uid INTEGER NOT NULL,"
                + " nickname TEXT, icon TEXT, new_msg TEXT, time INTEGER, unread INTEGER,"
                + " PRIMARY KEY (owner_uid, peer_uid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table and recreates it empty, so stored sessions are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * The owner's sessions, newest first.
     */
    public static synchronized ArrayList<ChatSession> getSessions(long ownerUid) {
        ArrayList<ChatSession> sessions = new ArrayList<>();
        // The order of this projection fixes the cursor indices read below: peer_uid is 0 and
        // unread is 5.
        Cursor cursor = get().getReadableDatabase().query(TABLE,
                new String[]{"peer_uid", "nickname", "icon", "new_msg", "time", "unread"},
                "owner_uid = ?", new String[]{String.valueOf(ownerUid)}, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                ChatSession session = new ChatSession();
                // The session's uid is the other user's; the owner column is not read back.
                session.lUid = cursor.getLong(0);
                session.sNickname = cursor.getString(1);
                session.sIcon = cursor.getString(2);
                session.sNewMsg = cursor.getString(3);
                session.iTime = cursor.getInt(4);
                session.iUnread = cursor.getInt(5);
                sessions.add(session);
            }
        } finally {
            // The cursor is closed even when a read throws.
            cursor.close();
        }
        return sessions;
    }

    /**
     * Adds the session, or replaces the stored one with the same other user.
     */
    public static synchronized void saveSession(ChatSession session, long ownerUid) {
        get().getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(session, ownerUid),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static synchronized void saveSessions(List<ChatSession> sessions, long ownerUid) {
        if (sessions == null) {
            return;
        }
        SQLiteDatabase db = get().getWritableDatabase();
        // The batch runs in one transaction: if an exception stops the loop, no session of it is
        // kept. Null entries are skipped, and a null list writes nothing.
        db.beginTransaction();
        try {
            for (ChatSession session : sessions) {
                if (session != null) {
                    // CONFLICT_REPLACE swaps in the new row when the owner and user pair already
                    // exists.
                    db.insertWithOnConflict(TABLE, null, toValues(session, ownerUid), SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes only the given owner's rows; sessions stored for other owners stay.
     */
    public static synchronized void clearSessions(long ownerUid) {
        get().getWritableDatabase().delete(TABLE, "owner_uid = ?", new String[]{String.valueOf(ownerUid)});
    }

    /**
     * Removes the signed-in user's session with the given user.
     */
    public static synchronized void removeSession(long peerUid) {
        get().getWritableDatabase().delete(TABLE, "owner_uid = ? AND peer_uid = ?",
                new String[]{String.valueOf(UserModel.getUid()), String.valueOf(peerUid)});
    }

    /**
     * Maps a session to columns. The owner comes from the caller rather than from the session.
     */
    private static ContentValues toValues(ChatSession session, long ownerUid) {
        ContentValues values = new ContentValues();
        values.put("owner_uid", ownerUid);
        values.put("peer_uid", session.lUid);
        values.put("nickname", session.sNickname);
        values.put("icon", session.sIcon);
        values.put("new_msg", session.sNewMsg);
        values.put("time", session.iTime);
        values.put("unread", session.iUnread);
        return values;
    }
}
