// Stand-in for MNUpdateAPK's InstallUtils (com.maning.updatelibrary), which is not served: downloads the APK with OkHttp
// (callbacks on the main thread) and starts the system installer through the app's FileProvider.
package com.maning.updatelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class InstallUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private String apkUrl, apkPath;
    private DownloadCallBack callBack;

    public static InstallUtils with(Context context) { return new InstallUtils(); }

    public InstallUtils setApkUrl(String apkUrl) { this.apkUrl = apkUrl; return this; }

    public InstallUtils setApkPath(String apkPath) { this.apkPath = apkPath; return this; }

    public InstallUtils setCallBack(DownloadCallBack callBack) { this.callBack = callBack; return this; }

    public void startDownload() {
        callBack.onStart();
        new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { MAIN.post(() -> callBack.onFail(e)); }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    File file = new File(apkPath);
                    file.getParentFile().mkdirs();
                    long total = body.contentLength(), current = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            long done = current += n;
                            MAIN.post(() -> callBack.onLoading(total, done));
                        }
                    }
                    MAIN.post(() -> callBack.onComplete(apkPath));
                } catch (Exception e) {
                    MAIN.post(() -> callBack.onFail(e));
                }
            }
        });
    }

    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path)),
                            "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onFail(e);
        }
    }

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);

        void cancle();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }
}
