package app.ui;

import android.media.MediaScannerConnection;

import com.velsalor.basicmodule.BasicMyApp;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class MediaScanKt {

    public static final void scanMediaFile(File file) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        // No MIME type or callback is given, so results are not reported.
        MediaScannerConnection.scanFile(BasicMyApp.companion.getAppContext(), new String[]{file.getAbsolutePath()}, null, null);
    }
}
