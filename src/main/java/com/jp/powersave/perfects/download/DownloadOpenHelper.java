/*
 * Opens download.db at schema version 1 and creates table_download, whose columns match
 * DownloadInfo's fields.
 */
package com.jp.powersave.perfects.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载信息数据库
 */
public class DownloadOpenHelper extends SQLiteOpenHelper {

    public DownloadOpenHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // DOWNLOAD_ID is the primary key, so the table holds one row per download id.
        db.execSQL("CREATE TABLE table_download (DOWNLOAD_ID TEXT PRIMARY KEY, TOTAL_SIZE INTEGER, COMPLETED_SIZE INTEGER, SAVE_DIR_PATH TEXT, URL TEXT, FILE_NAME TEXT, DOWNLOAD_STATUS INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
