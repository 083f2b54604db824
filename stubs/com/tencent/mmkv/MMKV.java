// Stand-in for MMKV (com.tencent.mmkv), whose native library cannot load on the JVM: the members the app calls, over SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context app;
    private final SharedPreferences sp;

    private MMKV(SharedPreferences sp) { this.sp = sp; }

    public static String initialize(Context context) {
        app = context.getApplicationContext();
        return app.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    /**
     * Before initialize, app is null and this throws NullPointerException, where MMKV throws
     * IllegalStateException; each call wraps the same preference file.
     */
    public static MMKV defaultMMKV() { return new MMKV(app.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE)); }

    public boolean encode(String key, String value) { sp.edit().putString(key, value).apply(); return true; }

    public boolean encode(String key, int value) { sp.edit().putInt(key, value).apply(); return true; }

    public boolean encode(String key, long value) { sp.edit().putLong(key, value).apply(); return true; }

    public boolean encode(String key, boolean value) { sp.edit().putBoolean(key, value).apply(); return true; }

    public String decodeString(String key, String defaultValue) { return sp.getString(key, defaultValue); }

    public int decodeInt(String key, int defaultValue) { return sp.getInt(key, defaultValue); }

    public long decodeLong(String key, long defaultValue) { return sp.getLong(key, defaultValue); }

    public boolean decodeBool(String key, boolean defaultValue) { return sp.getBoolean(key, defaultValue); }
}
