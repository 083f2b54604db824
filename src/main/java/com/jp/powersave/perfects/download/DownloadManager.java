/*
 * addDownloadTask registers a task by id and queues it; resume queues a known task again unless it
 * is already queued or running. Each queued task runs download on the single executor thread,
 * which picks a resume offset, requests the URL, streams into the .tmp file, and after every read
 * buffer saves progress and calls the listener. The tasks map and the DownloadTask fields are
 * shared between the callers' threads and that download thread.
 */
package com.jp.powersave.perfects.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载管理：任务在一个下载线程上依次执行；先写入“文件名.tmp”，完成后改名，
 * 进度存入 table_download，续传时从已存的大小用 Range 接着下载
 */
public class DownloadManager implements IDownloadManager {
    /**
     * Created once, on the first getInstance call; later context arguments are ignored.
     */
    private static DownloadManager instance;

    /**
     * Tasks stay here for the life of the process, even finished ones, so adding a known id
     * returns the old task and downloads nothing.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * One thread, so queued downloads run strictly one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();
    private final DownloadInfoDao dao;

    private DownloadManager(Context context) {
        // The application context is kept rather than the caller's context.
        dao = new DownloadInfoDao(context.getApplicationContext());
    }

    public static synchronized IDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    @Override
    public DownloadTask addDownloadTask(DownloadTask downloadTask, IDownloadTaskListener listener) {
        DownloadTask old = tasks.get(downloadTask.getId());
        // A known id only gets the new listener; it is not restarted, even after an error, which
        // needs resume.
        if (old != null) {
            old.listener = listener;
            return old;
        }
        downloadTask.listener = listener;
        tasks.put(downloadTask.getId(), downloadTask);
        start(downloadTask);
        return null;
    }

    @Override
    public void resume(String id) {
        DownloadTask task = tasks.get(id);
        // A task already queued or running is left alone, so it is never queued twice.
        if (task != null && task.getDownloadStatus() != DownloadTask.STATUS_PREPARE
                && task.getDownloadStatus() != DownloadTask.STATUS_DOWNLOADING) {
            start(task);
        }
    }

    private void start(final DownloadTask task) {
        // Marked as prepared before it is queued, so a resume while it waits in the queue is
        // ignored.
        task.setDownloadStatus(DownloadTask.STATUS_PREPARE);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    private void download(DownloadTask task) {
        task.listener.onPrepare(task);
        File dir = new File(task.getSaveDirPath());
        dir.mkdirs();
        File tmp = new File(dir, task.getFileName() + ".tmp");
        DownloadInfo info = dao.find(task.getId());
        // For example a saved size of 5000 with a 3000-byte .tmp gives 3000; a missing row or file
        // gives 0.
        long done = info != null && tmp.exists() ? Math.min(info.getCompletedSize(), tmp.length()) : 0;
        task.completedSize = done;
        Request.Builder builder = new Request.Builder().url(task.getUrl());
        if (done > 0) {
            // Asks only for the bytes from done onward, e.g. "bytes=3000-".
            builder.header("Range", "bytes=" + done + "-");
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx reply is reported with its HTTP status as the error code.
                fail(task, response.code());
                return;
            }
            if (response.code() != 206) {
                // Any success other than 206 means the server sent the whole file, so writing
                // starts over from byte 0.
                done = 0;
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            // With 3000 bytes kept and 7000 still to come, total is 10000; unknown length gives
            // -1.
            task.totalSize = length < 0 ? -1 : done + length;
            task.completedSize = done;
            task.setDownloadStatus(DownloadTask.STATUS_DOWNLOADING);
            // The row is saved before any bytes arrive, so the status reaches the database early.
            save(task);
            task.listener.onStart(task);
            try (InputStream in = body.byteStream(); RandomAccessFile out = new RandomAccessFile(tmp, "rw")) {
                // Cuts off anything past done, which also empties the file when starting over.
                out.setLength(done);
                out.seek(done);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    task.completedSize += read;
                    // Progress is written to the database and reported after every buffer of at
                    // most 8192 bytes.
                    save(task);
                    task.listener.onDownloading(task);
                }
            }
            // The total becomes the bytes actually written, so percent reads 100 even when the
            // length was unknown.
            task.totalSize = task.completedSize;
            // The finished file takes the plain file name only after the stream ends; a failed
            // rename counts as an I/O error.
            if (!tmp.renameTo(new File(dir, task.getFileName()))) {
                fail(task, DownloadTask.ERROR_IO);
                return;
            }
            task.setDownloadStatus(DownloadTask.STATUS_COMPLETED);
            save(task);
            task.listener.onCompleted(task);
        } catch (IOException e) {
            // Network and file errors alike end here and are reported as ERROR_IO.
            fail(task, DownloadTask.ERROR_IO);
        }
    }

    private void fail(DownloadTask task, int errorCode) {
        // Status is saved before the listener hears of the error.
        task.setDownloadStatus(DownloadTask.STATUS_ERROR);
        save(task);
        task.listener.onError(task, errorCode);
    }

    private void save(DownloadTask task) {
        DownloadInfo info = new DownloadInfo();
        info.setDownloadId(task.getId());
        info.setTotalSize(task.totalSize);
        info.setCompletedSize(task.completedSize);
        info.setSaveDirPath(task.getSaveDirPath());
        info.setUrl(task.getUrl());
        info.setFileName(task.getFileName());
        info.setDownloadStatus(task.getDownloadStatus());
        // Writes a complete row built from the task's current fields.
        dao.update(info);
    }
}
