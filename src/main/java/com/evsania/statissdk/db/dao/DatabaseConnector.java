package com.evsania.statissdk.db.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 统计数据库连接：读、写共用一个 SQLiteOpenHelper，按打开次数计数，最后一个使用者关闭时才真正关闭。
 * 表由 DbManager.init 用 executeSql 建立。
 */
public class DatabaseConnector {

    private static final String DB_NAME = "statis_sdk.db";
    private static final int DB_VERSION = 1;

    private static final Object LOCK = new Object();
    private static SQLiteOpenHelper helper;
    private static int openCount = 0;
    private static DatabaseConnector writeConnector;
    private static DatabaseConnector readConnector;

    private DatabaseConnector(Context context) {
        synchronized (LOCK) {
            if (helper == null) {
                helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
        }
    }

    public static synchronized DatabaseConnector getWriteConnector(Context context) {
        if (writeConnector == null) {
            writeConnector = new DatabaseConnector(context);
        }
        return writeConnector;
    }

    public static synchronized DatabaseConnector getReadConnector(Context context) {
        if (readConnector == null) {
            readConnector = new DatabaseConnector(context);
        }
        return readConnector;
    }

    /**
     * 执行一条不带参数的 SQL（建表等），失败返回 false
     */
    public boolean executeSql(String sql) {
        SQLiteDatabase db = openWritable("executeSql");
        try {
            db.execSQL(sql);
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            close(db, "executeSql");
        }
    }

    /**
     * @param tag 调用方名称，与 close 时传入的一致
     */
    public SQLiteDatabase openReadable(String tag) {
        synchronized (LOCK) {
            openCount++;
            return helper.getReadableDatabase();
        }
    }

    public SQLiteDatabase openWritable(String tag) {
        synchronized (LOCK) {
            openCount++;
            return helper.getWritableDatabase();
        }
    }

    public void close(SQLiteDatabase db, String tag) {
        synchronized (LOCK) {
            openCount--;
            if (openCount <= 0) {
                openCount = 0;
                helper.close();
            }
        }
    }
}
