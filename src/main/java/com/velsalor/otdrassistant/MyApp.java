/*
 * Extends the base Application to build a "sor" subfolder path under the app's external files
 * directory at startup, store it in a static field and create the folder if it is absent.
 * Companion only forwards to the static getter and setter.
 */
package com.velsalor.otdrassistant;

import com.velsalor.basicmodule.BasicMyApp;

import java.io.File;

public final class MyApp extends BasicMyApp {
    public static String sorDirectory;

    public static final Companion companion = new Companion();

    @Override   //初始化
    public void onCreate() {
        // Must run first, because the path below is built from the context that the base onCreate
        // stores.
        super.onCreate();
        companion.setSorDirectory(BasicMyApp.companion.getAppContext().getExternalFilesDir(null).toString() + "/sor");
        File sorDir = new File(companion.getSorDirectory());
        if (!sorDir.exists()) sorDir.mkdir();
    }

    public static final class Companion {
        public Companion() {
        }

        public final String getSorDirectory() {
            return MyApp.getSorDirectory();
        }

        public final void setSorDirectory(String path) {
            MyApp.setSorDirectory(path);
        }
    }

    public static final void setSorDirectory(String path) {
        sorDirectory = path;
    }

    public static final String getSorDirectory() {
        return sorDirectory;
    }
}
