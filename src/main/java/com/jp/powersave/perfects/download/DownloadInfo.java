/*
 * A plain holder matching one table_download row column for column. DownloadManager builds a fresh
 * one from a task each time it saves progress and reads one back by id to pick its resume offset.
 */
package com.jp.powersave.perfects.download;

/**
 * table_download 的一行
 */
public class DownloadInfo {
    private String downloadId;
    /**
     * Total bytes of the file, or -1 when the server sent no length.
     */
    private long totalSize;
    /**
     * Bytes written to the .tmp file; on resume the smaller of this and the file's real length is
     * used.
     */
    private long completedSize;
    private String saveDirPath;
    private String url;
    private String fileName;
    /**
     * One of the DownloadTask STATUS_ values at the moment of saving.
     */
    private int downloadStatus;

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
