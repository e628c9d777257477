package app.ui;

import android.media.MediaScannerConnection;

import com.velsalor.basicmodule.BasicMyApp;

import d.g.c.i_2;

import java.io.File;

public final class MediaScanKt {

    public static final void scanMediaFile(File file) {
        i_2.b(file, "file");
        // No MIME type or callback is given, so results are not reported.
        MediaScannerConnection.scanFile(BasicMyApp.Companion.getAppContext(), new String[]{file.getAbsolutePath()}, null, null);
    }
}
