/*
 * Describes one download and carries its live state. DownloadManager writes the status, sizes and
 * listener from its download thread while callers read them, which is why those fields are
 * volatile.
 */
package com.jp.powersave.perfects.download;

/**
 * 一个下载任务：保存目录 + 文件名 + 地址，id 为其唯一标识
 */
public class DownloadTask {
    public static final int STATUS_PREPARE = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_ERROR = 4;
    /**
     * Negative, so it can't clash with the HTTP status codes also passed to onError.
     */
    public static final int ERROR_IO = -1;

    private String id;
    private String saveDirPath;
    private String fileName;
    private String url;
    private volatile int downloadStatus;
    /**
     * Bytes expected in all, or -1 while the length is unknown.
     */
    volatile long totalSize;
    volatile long completedSize;
    volatile IDownloadTaskListener listener;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Package-private, so only code in this package changes the status.
     */
    void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * 已下载的百分比，0~100；总大小未知时为 0
     */
    public float getPercent() {
        // For example 2500 of 10000 bytes gives 25.0; an unknown (-1) or zero total gives 0.
        return totalSize <= 0 ? 0 : completedSize * 100f / totalSize;
    }
}
