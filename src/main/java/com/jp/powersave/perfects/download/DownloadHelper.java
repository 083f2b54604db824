/*
 * Maps a media URL to a fixed local file on external storage and hands new downloads to the
 * DownloadManager singleton. Video (.mp4), ring audio (.aac) and photo (.jpg) each have a path
 * builder, a task builder, an existence check and a download entry point. All of them share one
 * naming rule: MD5.md5 of the URL joined with a fixed suffix, plus the kind's extension, inside
 * its callshow subfolder. The download entry points first test whether that file exists and only
 * tell the listener if it does. Otherwise they register the task and resume it unless it is
 * already downloading.
 */
package com.jp.powersave.perfects.download;

import android.os.Environment;
import android.text.TextUtils;

import com.jp.powersave.perfects.app.XTMyApplication;

import java.io.File;

/**
 * 下载帮助辅助类
 */
public class DownloadHelper {
    /**
     * Folder paths relative to the external storage root, with separators at both ends so a root
     * and a file name can be joined directly, as root + "/callshow/video/" + name.
     */
    public static final String VIDEO_SAVE_PATH = File.separator + "callshow" + File.separator + "video" + File.separator;
    public static final String RING_SAVE_PATH = File.separator + "callshow" + File.separator + "Ring" + File.separator;
    public static final String PHOTO_SAVE_PATH = File.separator + "callshow" + File.separator + "photo" + File.separator;




    //根据URL生成保存路径
    public static String getVideoSavePath(String url){
        // The same URL always yields the same name, which is what lets checkAppDownload find an
        // earlier download. Unlike the task builders, these path builders do not reject an empty
        // URL.
        String fileName = MD5.md5(url + "com.rs.systembattery.bulter") + ".mp4";
        return Environment.getExternalStorageDirectory().getPath()+VIDEO_SAVE_PATH+ fileName;

    }

    public static String getRingSavePath(String url){
        String fileName = MD5.md5(url + "com.rs.systembattery.bulter") + ".aac";
        return Environment.getExternalStorageDirectory().getPath()+RING_SAVE_PATH+ fileName;

    }

    /**
     * Returns null for a null or empty URL. The id is the same hash used in the file name, so it
     * equals the file name without ".mp4". The folder and file name are set separately and
     * together must match getVideoSavePath for the existence check to find the result.
     */
    public static DownloadTask getDownloadTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fileName = MD5.md5(url + "com.rs.systembattery.bulter") + ".mp4";
        String saveDirPath = Environment.getExternalStorageDirectory().getPath() + VIDEO_SAVE_PATH ;
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setId(MD5.md5(url + "com.rs.systembattery.bulter"));
        downloadTask.setSaveDirPath(saveDirPath);
        downloadTask.setFileName(fileName);
        downloadTask.setUrl(url);
        return downloadTask;
    }

    /**
     * Audio counterpart of getDownloadTask: Ring folder and an .aac name, matching
     * getRingSavePath.
     */
    public static DownloadTask getAudioDownloadTask(String url){
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fileName = MD5.md5(url + "com.rs.systembattery.bulter") + ".aac";
        String saveDirPath = Environment.getExternalStorageDirectory().getPath() + RING_SAVE_PATH ;
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setId(MD5.md5(url + "com.rs.systembattery.bulter"));
        downloadTask.setSaveDirPath(saveDirPath);
        downloadTask.setFileName(fileName);
        downloadTask.setUrl(url);
        return downloadTask;
    }


    //根据URL判断是否已经下载
    public static boolean checkAppDownload(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }

        // Only the file's presence is tested, not its size or content, so any file at that path
        // counts as downloaded.
        String finalPath = getVideoSavePath(url);

        return new File(finalPath).exists();
    }

    public static boolean checkAudioDownload(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }

        String finalPath = getRingSavePath(url);

        return new File(finalPath).exists();
    }

    /**
     * Returns null when the URL is empty, when the file already exists (after calling
     * onAlreadyDownload), or when an exception is thrown, since the catch discards it. Otherwise
     * it returns the task that addDownloadTask handed back, or newTask.
     */
    public static DownloadTask downloadUrl(String url, IDownloadTaskListener listener) {
        DownloadTask downloadTask = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                //检测是否已经下载
                if (checkAppDownload(url)) {
                    listener.onAlreadyDownload();
                } else {
                    DownloadTask newTask = getDownloadTask(url);
                    if (newTask != null) {//添加任务
                        IDownloadManager downloadManager = DownloadManager.getInstance(XTMyApplication.Companion.getCONTEXT());
                        downloadTask = downloadManager.addDownloadTask(newTask, listener);
                        // A non-null result is treated as a task already registered, and it gets a
                        // resume call unless its status is STATUS_DOWNLOADING. A null result is
                        // treated as newly added, so newTask goes back to the caller.
                        if (downloadTask != null) {//任务已存在
                            if(downloadTask.getDownloadStatus()!=DownloadTask.STATUS_DOWNLOADING)
                                downloadManager.resume(downloadTask.getId());
                        } else {//新添加的任务
                            downloadTask = newTask;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return downloadTask;
    }
    /**
     * Audio counterpart of downloadUrl, with the same branches and return values but the Ring
     * folder paths.
     */
    public static DownloadTask downloadAudioUrl(String url, IDownloadTaskListener listener) {
        DownloadTask downloadTask = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                //检测是否已经下载
                if (checkAudioDownload(url)) {
                    listener.onAlreadyDownload();
                } else {
                    DownloadTask newTask = getAudioDownloadTask(url);
                    if (newTask != null) {//添加任务
                        IDownloadManager downloadManager = DownloadManager.getInstance(XTMyApplication.Companion.getCONTEXT());
                        downloadTask = downloadManager.addDownloadTask(newTask, listener);
                        if (downloadTask != null) {//任务已存在
                            if(downloadTask.getDownloadStatus()!=DownloadTask.STATUS_DOWNLOADING)
                                downloadManager.resume(downloadTask.getId());
                        } else {//新添加的任务
                            downloadTask = newTask;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return downloadTask;
    }

    /**
     * Photo counterpart of getDownloadTask: a .jpg name in the photo folder that must stay in step
     * with getPhotoSavePath.
     */
    public static DownloadTask getPhotoDownloadTask(String url){
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fileName = MD5.md5(url + "com.rs.systembattery.bulter") + ".jpg";
        String saveDirPath = Environment.getExternalStorageDirectory().getPath() + PHOTO_SAVE_PATH ;
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setId(MD5.md5(url + "com.rs.systembattery.bulter"));
        downloadTask.setSaveDirPath(saveDirPath);
        downloadTask.setFileName(fileName);
        downloadTask.setUrl(url);
        return downloadTask;
    }

    public static boolean checkPhotoDownload(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }

        String finalPath = getPhotoSavePath(url);

        return new File(finalPath).exists();
    }

    public static String getPhotoSavePath(String url){
        String fileName = MD5.md5(url + "com.rs.systembattery.bulter") + ".jpg";
        return Environment.getExternalStorageDirectory().getPath()+PHOTO_SAVE_PATH+ fileName;
    }

    /**
     * Photo counterpart of downloadUrl, with identical branching and return values.
     */
    public static DownloadTask downloadPhotoUrl(String url, IDownloadTaskListener listener) {
        DownloadTask downloadTask = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                //检测是否已经下载
                if (checkPhotoDownload(url)) {
                    listener.onAlreadyDownload();
                } else {
                    DownloadTask newTask = getPhotoDownloadTask(url);
                    if (newTask != null) {//添加任务
                        IDownloadManager downloadManager = DownloadManager.getInstance(XTMyApplication.Companion.getCONTEXT());
                        downloadTask = downloadManager.addDownloadTask(newTask, listener);
                        if (downloadTask != null) {//任务已存在
                            if(downloadTask.getDownloadStatus()!=DownloadTask.STATUS_DOWNLOADING)
                                downloadManager.resume(downloadTask.getId());
                        } else {//新添加的任务
                            downloadTask = newTask;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return downloadTask;
    }

}
