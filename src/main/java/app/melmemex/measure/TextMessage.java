/*
 * Carries one message string that must not be null; the constructor rejects null at once.
 */
package app.melmemex.measure;

import kotlin.jvm.internal.Intrinsics;

public final class TextMessage {
    public TextMessage(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String message;
}
