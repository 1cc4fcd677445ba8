/*
 * Creates the push schema on first open: four tables for vendor client ids, seen message ids,
 * aliases and tags. It also offers static helpers that add a column or rename a table after
 * checking that the table exists. They return 1 for a missing table, 2 for missing arguments and 3
 * once the statement has run.
 */
package com.ci123.service.push.Db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CIDbHelper extends SQLiteOpenHelper {
    public final static int DB_VERSION = 1;//数据库版本号

    private static CIDbHelper instance;

    public CIDbHelper(Context context, String name) {//数据名字
        super(context, name, null, DB_VERSION);
    }

    public CIDbHelper(Context context, String name, int dbVersion) {
        super(context, name, null, dbVersion);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabase(db);
    }

    /**
     * Each column gets a loose type name, and SQLite applies type affinity from it. "bigInteger"
     * contains "INT", so message_time gets integer affinity.
     */
    private void createDatabase(SQLiteDatabase db) {
        // 保存客户端数据
        createTable(db, "push_client_id", "vendor_name char, vendor_client_id char");

        // 保存消息id
        createTable(db, "push_message_info", "message_time bigInteger, message_id char");

        // 别名
        createTable(db, "push_alias", "client_id char, alias char");

        // tags
        createTable(db, "push_tag", "client_id char, tag char");
    }

    /**
     * IF NOT EXISTS makes a repeated call for an existing table do nothing.
     */
    public void createTable(SQLiteDatabase myDatabase, String tableName, String selectArray) {
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" + selectArray + ")");
    }

    /**
     * @param table  : 表名
     * @param colume : 列名
     * @param type   : 参数类型　char text
     */
    public static int addOneColumn(SQLiteDatabase db, String table, String colume, String type, String def) {

        if ((table == null) || (!checkTableExist(db, table))) return 1;
        if ((colume == null) || (type == null)) return 2;
        // def is appended as written, so a value such as "default ''" sets the new column's
        // default; an empty def adds nothing.
        db.execSQL("alter table " + table + " add column " + colume + " " + type + " " + def);
        return 3;
    }

    /**
     * 检查表是否存在
     */
    public static boolean checkTableExist(SQLiteDatabase db, String tableName) {
        // Counts matching entries in sqlite_master, so any count above zero means the table
        // exists.
        String sql = "select count(*) from sqlite_master where type ='table' and name = '" + tableName + "'";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * 修改表的名称
     */
    public int modifyTableName(SQLiteDatabase db, String table, String newName) {
        // Return codes follow addOneColumn: 1 for a null or absent table, 2 for a null new name, 3
        // after the rename.
        if ((table == null) || (!checkTableExist(db, table))) return 1;
        if (newName == null) return 2;
        db.execSQL("alter table " + table + " rename to " + newName);
        return 3;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case matches, so an upgrade runs no statements and the version-1 schema stays as it
        // is.
        switch (++oldVersion) {
            default:

        }
    }

}
