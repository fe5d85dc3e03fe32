/*
 * Stores configuration log rows in one SQLite table and hands them back in insertion order, so
 * they can be sent on and then deleted by id. One helper is kept per process, built on the
 * application context. The column names in onCreate, insert and the read loop must agree, because
 * each of them is spelled out separately.
 */
package com.draradex.configlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draradex.configlib.bean.LoggerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration log table (SQLite). Rows are written by WiFiLoggerHelper.addLog and read,
 * oldest first, and removed by WifiLogModule once JS has sent them on.
 */
public class LoggerDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "configlib_logger.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "logger";
    /**
     * Text columns appended after the fixed id, code, level and time columns. Adding one here also
     * needs a put in insert, a read in getRecordWithLimit and a higher DB_VERSION, so that
     * existing tables are rebuilt.
     */
    private static final String[] TEXT_COLUMNS = {"msg", "deviceSn", "deviceType", "deviceModel",
            "deviceHardwareVersion", "firmwareVersion", "uid", "appMarket", "routerMac", "routerSSID"};

    private static LoggerDao sInstance;

    private LoggerDao(Context context) {
        // The application context is kept instead of the caller's, so the long-lived singleton
        // does not hold on to an activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads calling for the first time at once still get one helper.
     * Later calls ignore their context argument.
     */
    public static synchronized LoggerDao getInStance(Context context) {
        if (sInstance == null) {
            sInstance = new LoggerDao(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds, for example, "CREATE TABLE logger (id INTEGER PRIMARY KEY AUTOINCREMENT, code
        // INTEGER, level INTEGER, time INTEGER, msg TEXT, deviceSn TEXT, ..., routerSSID TEXT)".
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, code INTEGER, level INTEGER, time INTEGER");
        for (String column : TEXT_COLUMNS) {
            sql.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all unsent rows and creates it afresh. Nothing
        // is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public long insert(LoggerBean bean) {
        // id is left out so that SQLite assigns the next key. The returned row id is -1 if the
        // insert fails.
        ContentValues values = new ContentValues();
        values.put("code", bean.getCode());
        values.put("level", bean.getLevel());
        values.put("time", bean.getTime());
        values.put("msg", bean.getMsg());
        values.put("deviceSn", bean.getDeviceSn());
        values.put("deviceType", bean.getDeviceType());
        values.put("deviceModel", bean.getDeviceModel());
        values.put("deviceHardwareVersion", bean.getDeviceHardwareVersion());
        values.put("firmwareVersion", bean.getFirmwareVersion());
        values.put("uid", bean.getUid());
        values.put("appMarket", bean.getAppMarket());
        values.put("routerMac", bean.getRouterMac());
        values.put("routerSSID", bean.getRouterSSID());
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * At most limit rows, oldest first.
     */
    public List<LoggerBean> getRecordWithLimit(int limit) {
        List<LoggerBean> list = new ArrayList<>();
        // ORDER BY id ASC gives insertion order because AUTOINCREMENT keys only grow. The limit is
        // bound as a string argument, and try-with-resources closes the cursor even when a column
        // lookup throws.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " ORDER BY id ASC LIMIT ?",
                new String[]{String.valueOf(limit)})) {
            while (cursor.moveToNext()) {
                LoggerBean bean = new LoggerBean();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
                // which happens if the table and this list drift apart. A NULL text column comes
                // back as null.
                bean.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                bean.setCode(cursor.getInt(cursor.getColumnIndexOrThrow("code")));
                bean.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("level")));
                bean.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                bean.setMsg(cursor.getString(cursor.getColumnIndexOrThrow("msg")));
                bean.setDeviceSn(cursor.getString(cursor.getColumnIndexOrThrow("deviceSn")));
                bean.setDeviceType(cursor.getString(cursor.getColumnIndexOrThrow("deviceType")));
                bean.setDeviceModel(cursor.getString(cursor.getColumnIndexOrThrow("deviceModel")));
                bean.setDeviceHardwareVersion(cursor.getString(cursor.getColumnIndexOrThrow("deviceHardwareVersion")));
                bean.setFirmwareVersion(cursor.getString(cursor.getColumnIndexOrThrow("firmwareVersion")));
                bean.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
                bean.setAppMarket(cursor.getString(cursor.getColumnIndexOrThrow("appMarket")));
                bean.setRouterMac(cursor.getString(cursor.getColumnIndexOrThrow("routerMac")));
                bean.setRouterSSID(cursor.getString(cursor.getColumnIndexOrThrow("routerSSID")));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Deletes the rows whose column holds one of the values; column is a column name of this
     * table.
     */
    public int deleteWhereIn(String column, List<Integer> values) {
        // A null or empty list deletes nothing and returns 0 without opening the database.
        if (values == null || values.isEmpty()) {
            return 0;
        }
        // For values [3, 7, 3] this builds "?,?,?" with args "3", "7", "3", giving "id IN (?,?,?)"
        // when column is id. The duplicate 3 matches the same row only once, so the returned count
        // is the number of rows actually deleted. Each value is one bound parameter, so a list
        // longer than SQLite's parameter limit makes the delete fail.
        StringBuilder marks = new StringBuilder();
        String[] args = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(values.get(i));
        }
        return getWritableDatabase().delete(TABLE, column + " IN (" + marks + ")", args);
    }
}
