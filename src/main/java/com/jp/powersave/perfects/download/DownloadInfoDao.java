/*
 * Stores download records in the table_download SQLite table and mirrors them in an in-memory
 * SparseArray keyed by the hashCode of each download id. The constructor opens a writable database
 * and loads every row into the map once. After that, find and findAll read only from the map,
 * while each write changes the map and then the table in the same call. Rows written to the table
 * by other code are not seen by find or findAll until a new instance reloads them.
 */
package com.jp.powersave.perfects.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载信息的增删改查的工具类
 */
public class DownloadInfoDao {
    private SQLiteDatabase mDataBase;
    // 键位 下载id.hashcode  值位 下载信息
    private final SparseArray<DownloadInfo> downloadInfoMap = new SparseArray<>();

    public DownloadInfoDao(Context context) {
        // 创建数据库， 创建表的过程
        DownloadOpenHelper openHelper = new DownloadOpenHelper(context);
        // 获取可写数据库
        mDataBase = openHelper.getWritableDatabase();
        // Runs after the database is opened so the map starts with every stored row.
        refreshDataFromDB();
    }

    /**
     * 从本地数据库读取全部下载信息缓存到内存
     */
    private void refreshDataFromDB() {

        String sql = "SELECT * FROM table_download";
        Cursor cursor = null;
        long startTime = System.currentTimeMillis();
        try {
            //获取游标
            cursor = mDataBase.rawQuery(sql, null);
            // Columns are read by name, so their order in the table does not matter; a later row
            // with the same id replaces the earlier one in the map.
            while (cursor.moveToNext()) {
                // 把游标读取的数据转成下载信息
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setDownloadId(cursor.getString(cursor.getColumnIndex("DOWNLOAD_ID")));
                downloadInfo.setTotalSize(cursor.getLong(cursor.getColumnIndex("TOTAL_SIZE")));
                downloadInfo.setCompletedSize(cursor.getLong(cursor.getColumnIndex("COMPLETED_SIZE")));
                downloadInfo.setSaveDirPath(cursor.getString(cursor.getColumnIndex("SAVE_DIR_PATH")));
                downloadInfo.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
                downloadInfo.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
                downloadInfo.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("DOWNLOAD_STATUS")));
                // 存入内存和SQLite保持一致
                downloadInfoMap.put(downloadInfo.getDownloadId().hashCode(), downloadInfo);
            }
        } finally {
            // The load time is logged only when a cursor was obtained.
            if (cursor != null) {
                cursor.close();
                long detailTime = System.currentTimeMillis() - startTime;
                String detail = String.format("检索时间为：%d 毫秒", detailTime);
                Log.i("DownloadInfoDao", detail);
            }
        }

    }

    /**
     * 查询一个
     */
    public DownloadInfo find(String id) {
        // Lookup uses only the map; it returns null for an unknown id and throws a
        // NullPointerException for a null id.
        return downloadInfoMap.get(id.hashCode());
    }

    /**
     * 查询全部
     */
    public List<DownloadInfo> findAll() {
        List<DownloadInfo> downloadInfos = null;
        // Returns null, not an empty list, when no records exist; otherwise a new list in the
        // SparseArray's ascending key order.
        if (downloadInfoMap != null && downloadInfoMap.size() > 0) {
            downloadInfos = new ArrayList<>();
            for (int i = 0; i < downloadInfoMap.size(); i++) {
                downloadInfos.add(downloadInfoMap.valueAt(i));
            }
        }
        return downloadInfos;
    }

    /**
     * 新增一个
     */
    public void insert(DownloadInfo downloadInfo) {
        // The map is updated before the table, so find sees the record as soon as this line runs.
        downloadInfoMap.put(downloadInfo.getDownloadId().hashCode(), downloadInfo);
        ContentValues cv = downloadInfoToContentValues(downloadInfo);
        mDataBase.insert("table_download", null, cv);
    }

    /**
     * 更新
     */
    public void update(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }

        // Existence is decided from the map, not the table. A known id updates its row matched by
        // DOWNLOAD_ID, and an unknown one falls through to insert.
        if (find(downloadInfo.getDownloadId()) != null) {
            downloadInfoMap.remove(downloadInfo.getDownloadId().hashCode());
            downloadInfoMap.put(downloadInfo.getDownloadId().hashCode(), downloadInfo);
            ContentValues cv = downloadInfoToContentValues(downloadInfo);
            mDataBase.update("table_download", cv, "DOWNLOAD_ID = ? ", new String[]{downloadInfo.getDownloadId()});
        } else {
            insert(downloadInfo);
        }

    }

    /*
     *
     * 更新列表
     * */
    public void update(List<DownloadInfo> downloadInfos) {
        if (downloadInfos == null) {
            return;
        }
        // The whole list is written in one transaction: rows are committed only if
        // setTransactionSuccessful is reached, and endTransaction in finally always closes it.
        mDataBase.beginTransaction();
        try {
            for (DownloadInfo downloadInfo : downloadInfos) {
                if (find(downloadInfo.getDownloadId()) != null) {
                    downloadInfoMap.remove(downloadInfo.getDownloadId().hashCode());
                    downloadInfoMap.put(downloadInfo.getDownloadId().hashCode(), downloadInfo);
                    ContentValues cv = downloadInfoToContentValues(downloadInfo);
                    mDataBase.update("table_download", cv, "DOWNLOAD_ID = ? ", new String[]{downloadInfo.getDownloadId()});
                } else {
                    downloadInfoMap.put(downloadInfo.getDownloadId().hashCode(), downloadInfo);
                    ContentValues cv = downloadInfoToContentValues(downloadInfo);
                    mDataBase.insert("table_download", null, cv);
                }
            }
            mDataBase.setTransactionSuccessful();
        } finally {
            mDataBase.endTransaction();
        }
    }

    /**
     * 删除一个
     */
    public boolean remove(String id) {
        // Returns true when at least one row was deleted; the map entry is dropped either way.
        downloadInfoMap.remove(id.hashCode());
        int result = mDataBase.delete("table_download", "DOWNLOAD_ID = ?", new String[]{id});
        return result != 0;
    }

    /**
     * 删除一个
     */
    public boolean remove(DownloadInfo downloadInfo) {
        downloadInfoMap.remove(downloadInfo.getDownloadId().hashCode());
        int result = mDataBase.delete("table_download", "DOWNLOAD_ID = ?", new String[]{downloadInfo.getDownloadId()});
        return result != 0;
    }

    /**
     * 清空所有
     */
    public void clear() {
        downloadInfoMap.clear();
        // A null where clause deletes every row in the table.
        mDataBase.delete("table_download", null, null);
    }

    /**
     * 关闭数据库
     */
    public void closeDao() {
        // A second call does nothing because of the isOpen check.
        if (mDataBase != null && mDataBase.isOpen())
            mDataBase.close();
    }

    /**
     * 把downloadInfo对象变成与Sqlite兼容的
     */
    private ContentValues downloadInfoToContentValues(DownloadInfo downloadInfo) {
        // The column names here must match those read in refreshDataFromDB, or reloaded records
        // lose those fields.
        ContentValues values = new ContentValues();
        values.put("DOWNLOAD_ID", downloadInfo.getDownloadId());
        values.put("COMPLETED_SIZE", downloadInfo.getCompletedSize());
        values.put("TOTAL_SIZE", downloadInfo.getTotalSize());
        values.put("SAVE_DIR_PATH", downloadInfo.getSaveDirPath());
        values.put("URL", downloadInfo.getUrl());
        values.put("FILE_NAME", downloadInfo.getFileName());
        values.put("DOWNLOAD_STATUS", downloadInfo.getDownloadStatus());
        return values;
    }
}
