/*
 * Runs the push database's generic CRUD operations by building SQL text from table names, JSON
 * key/value pairs and raw condition fragments. Each write and query first confirms the table
 * exists through checkIfExit, then runs on the lazily opened writable database. Writes return
 * LACK_PARAMETER, TABLE_NOT_EXIST or SUCCESS. Queries return a cursor, or null when there is
 * nothing to read. init must be called before any operation that opens the database.
 */
package com.ci123.service.push.Db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CIDbManager {
    /**
     * Static, so it is shared by every instance; of the write methods, only deleteRow and
     * deleteAll synchronize on it.
     */
    private static final byte[] _writeLock = new byte[0];
    public static final int LACK_PARAMETER = 1;
    public static final int TABLE_NOT_EXIST = 2;
    public static final int SUCCESS = 3;
    private CIDbHelper mCIDbHelper;
    private SQLiteDatabase mDatabase;

    /**
     * Only the first call creates the helper; a later call with a different file keeps the first
     * helper.
     */
    public void init(Context context, String dbFile) {
        if (mCIDbHelper == null) {
            mCIDbHelper = new CIDbHelper(context, dbFile);
        }
    }


    /**
     * Opens the writable database once and caches it, so every operation on this manager shares
     * one connection.
     */
    public SQLiteDatabase getDatabase() {
        if (mDatabase == null) {
            mDatabase = mCIDbHelper.getWritableDatabase();
        }

        return mDatabase;
    }

    public void closeDatabase() {
        if (mDatabase == null) {
            mDatabase.close();
        }
    }


    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, for example
     * "it's" becomes "it''s"; a null argument throws NullPointerException.
     */
    public String sqliteEscape(String keyWord) {
        keyWord = keyWord.replace("'", "''");
        return keyWord;
    }


    /**
     * Returns false without querying when init has not created the helper, so every operation then
     * reports a missing table.
     */
    public boolean checkIfExit(String tableName) {
        String sql = "select count(*) from sqlite_master where type ='table' and name = '" + tableName + "'";
        if (mCIDbHelper != null) {
            Cursor cursor = getDatabase().rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    cursor.close();
                    return true;
                }
            }

            cursor.close();
            closeDatabase();
        }
        return false;
    }


    public boolean isEmpty(String tableName) {
        boolean isEmpty = true;
        // A null table name, or a table that does not exist, counts as empty.
        if (tableName == null) return isEmpty;
        if (checkIfExit(tableName)) {

            String sql = "select count(*) from " + tableName;
            Cursor cursor = getDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            if (cursor.getInt(0) > 0) {
                isEmpty = false;
            }
            cursor.close();
            closeDatabase();
        }
        return isEmpty;
    }


    public int insert(String tableName, JSONObject insertData) {
        if ((tableName == null) || (insertData == null)) return LACK_PARAMETER;
        if (!checkIfExit(tableName)) return TABLE_NOT_EXIST;

        // Keys and values are added in the same loop, so the column list and value list stay in
        // the same order.
        Iterator iterator = insertData.keys();
        String keys = "(", values = "(";
        int index = 0;
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            try {
                // index is raised only on the first key, and from then on every pair is prefixed
                // with a comma.
                if (index > 0) {
                    keys += ",'" + key + "'";
                    // getString turns numbers into text, so {"message_time":1234} is stored as
                    // '1234' and column affinity decides the final type.
                    values += ",'" + sqliteEscape(insertData.getString(key)) + "'";
                } else {
                    keys += "'" + key + "'";
                    values += "'" + sqliteEscape(insertData.getString(key)) + "'";
                    index++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        keys += ")";
        values += ")";
        // For {"vendor_name":"a","vendor_client_id":"b"} this builds insert into
        // push_client_id('vendor_name','vendor_client_id') values('a','b').
        String sql = "insert into " + tableName + keys + " values" + values;
        getDatabase().execSQL(sql);

        closeDatabase();
        return SUCCESS;
    }


    public int deleteRow(String tableName, String condition) {
        if ((tableName == null) || (condition == null)) return LACK_PARAMETER;
        if (!checkIfExit(tableName)) return TABLE_NOT_EXIST;

        synchronized (_writeLock) {
            // condition is raw SQL placed after where, so callers must escape any quoted values in
            // it themselves.
            String sql = "delete from " + tableName + " where " + condition;
            getDatabase().execSQL(sql);
            closeDatabase();
        }
        return SUCCESS;
    }


    public int deleteAll(String tableName) {
        // A missing table returns LACK_PARAMETER here, not TABLE_NOT_EXIST.
        if ((tableName == null) || (!checkIfExit(tableName))) return LACK_PARAMETER;

        synchronized (_writeLock) {
            String sql = "delete from " + tableName;
            getDatabase().execSQL(sql);
            closeDatabase();
        }
        return SUCCESS;
    }


    public int update(String tableName, JSONObject values, String condition) {
        if ((tableName == null) || (values == null)) return LACK_PARAMETER;
        if (!checkIfExit(tableName)) return TABLE_NOT_EXIST;

        String sql = "update " + tableName + " set ";
        int keyIndex = 0;
        String keyStr = "";
        Iterator iterator = values.keys();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            try {
                if (keyIndex > 0) {
                    // Builds col='value' pairs joined by ", ", escaping each value; for
                    // {"alias":"x"} with a null condition the statement is update t set alias='x',
                    // which changes every row.
                    keyStr += ", " + key + "='" + sqliteEscape(values.getString(key)) + "'";
                } else {
                    keyStr += key + "='" + sqliteEscape(values.getString(key)) + "'";
                    keyIndex++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (condition == null) {
            sql += keyStr;
        } else {
            sql += keyStr + "where " + condition;
        }

        getDatabase().execSQL(sql);
        closeDatabase();
        return SUCCESS;
    }


    public Cursor queryByCondition(String tableName, String field, String condition, String orderKey, String order, String start, String rows) {
        if ((tableName == null) || (!checkIfExit(tableName)) || (field == null)) return null;

        // Clauses are added in SQL order: where, order by, direction, limit.
        String sql = "select " + field + " from " + tableName;
        if (condition != null)
            sql += " where " + condition;
        if (orderKey != null)
            sql += " order by " + orderKey;
        // order is only the direction word, such as "desc", placed after the order key.
        if (order != null)
            sql += " " + order;
        if (start != null) {
            if (rows != null) {
                // Uses SQLite's "limit offset,count" form: start "10" and rows "5" skip ten rows
                // and return five; start alone is used as the row count.
                sql += " limit " + start + "," + rows;
            } else {
                sql += " limit " + start;
            }
        }


        Cursor cursor = getDatabase().rawQuery(sql, null);
        closeDatabase();

        // getCount makes the query run; an empty result closes the cursor and returns null, so a
        // non-null cursor always has at least one row and the caller must close it.
        if ((cursor != null) && (cursor.getCount() > 0))
            return cursor;
        closeCursor(cursor);

        return null;

    }


    public Cursor queryAll(String tableName) {
        if ((tableName == null) || (!checkIfExit(tableName))) return null;
        String sql = "select * from " + tableName;
        Cursor cursor = getDatabase().rawQuery(sql, null);
        closeDatabase();

        if ((cursor != null) && (cursor.getCount() > 0))
            return cursor;
        closeCursor(cursor);

        return null;
    }


    public int getRowsNum(String tableName) {
        // Returns 0 both for an empty table and for a null or missing one.
        if ((tableName == null) || (!checkIfExit(tableName))) return 0;

        String sql = "select count(*) from " + tableName;
        Cursor cursor = getDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        closeDatabase();
        // count(*) always returns exactly one row, so reading column 0 after moveToFirst is valid.
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }


    /**
     * Returns 2 for a null cursor and 3 after closing it.
     */
    public int closeCursor(Cursor cursor) {
        if (cursor == null) return 2;
        cursor.close();
        return 3;
    }


}
