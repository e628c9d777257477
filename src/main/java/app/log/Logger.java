package app.log;

import android.util.Log;

import com.velsalor.basicmodule.BasicMyApp;

import kotlin.jvm.internal.Intrinsics;

public final class Logger {

    /**
     * Only bit 2 of mask is checked; when it is set, requestedTag is replaced by "tag_debug".
     */
    public static void logLongWithDefaults(String message, String requestedTag, int mask, Object unused) {
        String tag;
        if ((mask & 2) != 0) {
            tag = "tag_debug";
        } else {
            tag = requestedTag;
        }
        logLong(message, tag);
    }

    public static void log(String message) {
        logLong(message, "tag_debug");
    }

    public static final void logLong(String message, String tag) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        // Builds that are not debuggable log nothing, whatever the string length.
        if (!BasicMyApp.companion.isDebuggable()) {
            return;
        }
        // log in chunks of at most 4000 characters
        int end;
        String chunk;
        for (int start = 0; start < message.length(); start = end) {
            // Example: 9500 characters log as ranges 0-4000, 4000-8000 and 8000-9500; an empty
            // string logs nothing.
            end = start + 4000;
            if (message.length() <= end) {
                chunk = message.substring(start);
                Intrinsics.checkExpressionValueIsNotNull(chunk, "(this as java.lang.String).substring(startIndex)");
            } else {
                chunk = message.substring(start, end);
                Intrinsics.checkExpressionValueIsNotNull(chunk, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            }
            // strip characters <= ' ' from both ends of the chunk
            int trimEnd = chunk.length() - 1;
            int trimStart = 0;
            boolean startFound = false;
            while (trimStart <= trimEnd) {
                boolean isBlank = chunk.charAt(startFound ? trimEnd : trimStart) <= ' ';
                if (!startFound) {
                    if (!isBlank) {
                        startFound = true;
                    } else {
                        trimStart++;
                    }
                } else {
                    if (!isBlank) {
                        break;
                    }
                    trimEnd--;
                }
            }
            // Each chunk is trimmed on its own, so spaces at a chunk boundary vanish, and an
            // all-blank chunk logs an empty line.
            Log.d(tag, chunk.subSequence(trimStart, trimEnd + 1).toString());
        }
    }
}
