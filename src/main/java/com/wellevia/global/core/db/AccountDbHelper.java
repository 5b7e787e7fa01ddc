/*
 * One lazily created helper, bound to the application context from ContextHolder, owns a single
 * table keyed by uid. saveAccount writes with replace-on-conflict, deleteAccount removes a row by
 * uid, and getAccounts reads the rows newest first by rowid.
 */
package com.wellevia.global.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellevia.global.base.ContextHolder;
import com.wellevia.global.core.bean.LoginBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts logged in on this device, one row per uid, kept in the app's SQLite database.
 */
public class AccountDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "global_sdk_accounts.db";
    private static final String TABLE = "account";
    private static AccountDbHelper sInstance;

    private AccountDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Synchronized so that concurrent first calls build one helper; ContextHolder must already
     * hold a context.
     */
    public static synchronized AccountDbHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AccountDbHelper(ContextHolder.getContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; uid as the primary key gives one row
        // per account.
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, token TEXT NOT NULL, type INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /**
     * Adds the account, or replaces the stored row of its uid; it becomes the latest one.
     */
    public void saveAccount(LoginBean bean) {
        ContentValues values = new ContentValues();
        values.put("uid", bean.getUid());
        values.put("token", bean.getToken());
        values.put("type", bean.getLoginType());
        // REPLACE deletes any row with the same uid and inserts a fresh one with a new rowid,
        // which puts a re-saved account at the top of getAccounts.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteAccount(String uid) {
        // Deleting a uid that is not stored changes nothing.
        getWritableDatabase().delete(TABLE, "uid = ?", new String[]{uid});
    }

    /**
     * The stored accounts, the latest saved first.
     */
    public List<AccountInfo> getAccounts() {
        List<AccountInfo> accounts = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"uid", "token", "type"},
                null, null, null, null, "rowid DESC")) {
            while (cursor.moveToNext()) {
                // Column indexes 0 to 2 follow the projection order above; the try block closes
                // the cursor, and no rows gives an empty list.
                accounts.add(new AccountInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return accounts;
    }
}
