/*
 * The application object. onCreate stores the instance, the application context and the default
 * SharedPreferences in static fields, so the static getters return null until it has run. The
 * current user id is read from those preferences. A MemoryTrimmableRegistry collects the objects
 * registered with it, and onTrimMemory and onLowMemory forward a MemoryTrimType to each of them.
 */
package com.nortero.beauty360.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyApplication extends Application {

    /**
     * One shared Gson instance that other classes can reuse.
     */
    public static Gson gson = new Gson();

    private static MyApplication instance;
    private static Context context;
    private static SharedPreferences mSharedPreference;

    // Fresco 的缓存在这里登记，系统内存紧张时通知它们释放
    private final List<MemoryTrimmable> trimmables = new CopyOnWriteArrayList<>();
    /**
     * Handed out by getMemoryTrimmableRegistry; whatever registers with it is stored in trimmables
     * and receives the trim calls below.
     */
    private final MemoryTrimmableRegistry memoryTrimmableRegistry = new MemoryTrimmableRegistry() {
        @Override
        public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
            trimmables.add(trimmable);
        }

        @Override
        public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
            trimmables.remove(trimmable);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The application context is stored, not the Application itself, so it stays valid for the
        // whole process.
        context = getApplicationContext();
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getmSharedPreference() {
        return mSharedPreference;
    }

    /**
     * 当前登录用户的id，未登录时为空
     */
    public static String getCurrentUserId() {
        // An empty string comes back when no userId is stored; requests send it as it is.
        return mSharedPreference.getString("userId", "");
    }

    /**
     * 手机型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本
     */
    public static String getPhoneVersion() {
        return Build.VERSION.RELEASE;
    }

    public MemoryTrimmableRegistry getMemoryTrimmableRegistry() {
        return memoryTrimmableRegistry;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MemoryTrimType trimType;
        // The levels are tested from the highest down. For example, level 20 (UI hidden) gives
        // OnAppBackgrounded, 15 (running critical) gives the critically-low foreground type, and 5
        // or 10 fall through to OnSystemLowMemoryWhileAppInForeground; 40 and above give the
        // background type.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            trimType = MemoryTrimType.OnSystemLowMemoryWhileAppInBackground;
        } else if (level >= TRIM_MEMORY_UI_HIDDEN) {
            trimType = MemoryTrimType.OnAppBackgrounded;
        } else if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
            trimType = MemoryTrimType.OnSystemMemoryCriticallyLowWhileAppInForeground;
        } else {
            trimType = MemoryTrimType.OnSystemLowMemoryWhileAppInForeground;
        }
        // The copy-on-write list lets the loop run even if something registers or unregisters
        // during a trim.
        for (MemoryTrimmable trimmable : trimmables) {
            trimmable.trim(trimType);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (MemoryTrimmable trimmable : trimmables) {
            // onLowMemory is treated as the most severe foreground case.
            trimmable.trim(MemoryTrimType.OnSystemMemoryCriticallyLowWhileAppInForeground);
        }
    }
}
