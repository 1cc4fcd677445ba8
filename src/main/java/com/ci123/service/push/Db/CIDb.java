/*
 * Builds the push database path under the app's data directory and creates its folder. It also
 * holds the one shared CIDbManager that the other push classes reach through static getters. init
 * must run before getDatabase, because getDatabase uses the manager with no null check.
 */
package com.ci123.service.push.Db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

public class CIDb {
    public static final String DB_ROOT_PATH;
    public static final String DB_DIR_NAME = "/CIData";//数据库文件目录名称
    public static String dbfile;
    private static CIDbManager mCiDbManager;

    static {
        // Android's data directory is normally "/data", so the root usually becomes "/data/data/".
        DB_ROOT_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/";
    }


    public static void init(Context c) {
        String packageName = c.getApplicationInfo().packageName;

        String dbDirPath = DB_ROOT_PATH + packageName + DB_DIR_NAME;
        // For package "pkg" this gives "/data/data/pkg/CIData/CIPush.db".
        dbfile = DB_ROOT_PATH + packageName + DB_DIR_NAME + "/CIPush.db";

        File dbDir = new File(dbDirPath);
        // SQLite does not create missing parent folders, so the folder must exist before the
        // helper opens the file.
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }

        // Each call replaces the shared manager with a new one bound to this file.
        mCiDbManager = new CIDbManager();
        mCiDbManager.init(c, dbfile);
    }


    public static CIDbManager getCIDbManager() {
        if (mCiDbManager == null)
            mCiDbManager = new CIDbManager();
        return mCiDbManager;
    }

    public static SQLiteDatabase getDatabase() {
        return mCiDbManager.getDatabase();
    }

}
