/*
 * Shared stateless Runnable whose run does nothing, posted and removed by TutorialActivity as a
 * handler token.
 */
package com.velsalor.otdrassistant;

final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable INSTANCE;

    @Override
    public final void run() {
    }

    private NoOpRunnable() {
    }

    static {
        INSTANCE = new NoOpRunnable();
    }
}
