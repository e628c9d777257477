/*
 * Captures the application context and whether the app is built debuggable in static fields when
 * the Application is created, and exposes them through static getters that Companion simply
 * forwards to. Until onCreate runs, getAppContext returns null and isDebuggable returns false.
 */
package com.velsalor.basicmodule;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public class BasicMyApp extends Application {
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static boolean debuggable = false;
    public static final Companion companion = new Companion();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        // The null checks make the flag false instead of throwing when the context or its
        // ApplicationInfo is missing.
        debuggable = appContext != null && appContext.getApplicationInfo() != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static final class Companion {
        public Companion() {
        }

        public final Context getAppContext() {
            return BasicMyApp.getAppContext();
        }

        public final boolean isDebuggable() {
            return BasicMyApp.isDebuggable();
        }
    }

    public static final Context getAppContext() {
        return appContext;
    }

    public static final boolean isDebuggable() {
        return debuggable;
    }
}
