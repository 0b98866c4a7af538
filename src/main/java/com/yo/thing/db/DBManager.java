/*
 * Opens a local SQLite database through SQLiteOpenHelper and, when the database file is first
 * created, builds a single push-message table whose column names come from the string constants
 * below. onCreate stores the given database in a field before createTable runs, because
 * createPushMsgTable runs its SQL on that field rather than on a parameter.
 */
package com.yo.thing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "yoevent.db";
    private static final String PUSH_MSG_TABLE_NAME = "push_msg";// 推送消息表
    /**
     * Version handed to SQLiteOpenHelper, which calls onCreate when no database file exists yet
     * and onUpgrade when this number is higher than the stored one.
     */
    private static int db_version = 1;
    private SQLiteDatabase database;

    /***
     * 推送信息
     ****/
    private final String ID = "id";
    private final String MSG_URL = "url";
    private final String MSG_TYPE = "type";
    private final String MSG_TITLE = "title";
    private final String MSG_FROM_USER_ID = "from_user_id";
    private final String MSG_USER_HEAD_URL = "head_url";
    private final String MSG_CREATE_TIME = "create_time";


    public DBManager(Context context) {
        super(context, DATABASE_NAME, null, db_version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        database = db;
        createTable();
    }

    private void createTable() {
        createPushMsgTable();
    }


    /**
     * 推送消息表
     */
    private void createPushMsgTable() {
        //推送消息表
        StringBuffer sqlTmp = new StringBuffer("( ");
        // An integer primary key column is SQLite's rowid alias, so rows inserted without an id
        // get one assigned.
        sqlTmp.append(ID + " integer primary key, ");
        sqlTmp.append(MSG_URL + " text ,");
        sqlTmp.append(MSG_TYPE + " text ,");
        sqlTmp.append(MSG_TITLE + " text , ");
        sqlTmp.append(MSG_FROM_USER_ID + " text , ");
        sqlTmp.append(MSG_USER_HEAD_URL + " text , ");
        sqlTmp.append(MSG_CREATE_TIME + " text ");

        sqlTmp.append(" ) ");
        // The table name joins the parenthesised list directly, giving create table push_msg( id
        // integer primary key, url text ,... create_time text  ).
        String sql = "create table " + PUSH_MSG_TABLE_NAME + sqlTmp.toString();
        Log.e("CREATE_PUSH_TABLE_SQL", sql);
        database.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
