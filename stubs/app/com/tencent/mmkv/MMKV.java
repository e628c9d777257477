// Stand-in for MMKV (com.tencent:mmkv): its native library cannot load on the JVM under
// Robolectric. Only the members the app calls, handing on to SharedPreferences, so settings
// outlive the activity.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context context;
    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static String initialize(Context context) {
        MMKV.context = context.getApplicationContext();
        return context.getFilesDir().getPath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        if (context == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        // Values go to a SharedPreferences file named mmkv.default in this stub, unlike MMKV,
        // which keeps them in its own memory-mapped files.
        return new MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
