/*
 * Progress callbacks: onPrepare, onStart, onDownloading per buffer, then onCompleted, or onError
 * at any step after onPrepare.
 */
package com.jp.powersave.perfects.download;

/**
 * 下载任务的回调；除 onAlreadyDownload 外都在下载线程上调用
 */
public interface IDownloadTaskListener {
    void onAlreadyDownload();

    void onPrepare(DownloadTask downloadTask);

    void onStart(DownloadTask downloadTask);

    void onDownloading(DownloadTask downloadTask);

    void onPause(DownloadTask downloadTask);

    void onCancel(DownloadTask downloadTask);

    void onCompleted(DownloadTask downloadTask);

    /**
     * errorCode is either the HTTP status of a failed reply or ERROR_IO.
     */
    void onError(DownloadTask downloadTask, int errorCode);
}
