/*
 * Entry points for queuing a download and for restarting one by id.
 */
package com.jp.powersave.perfects.download;

/**
 * 下载管理
 */
public interface IDownloadManager {
    /**
     * 添加任务：同 id 的任务已存在时换上新的回调并返回它，否则开始下载并返回 null
     */
    DownloadTask addDownloadTask(DownloadTask downloadTask, IDownloadTaskListener listener);

    void resume(String id);
}
