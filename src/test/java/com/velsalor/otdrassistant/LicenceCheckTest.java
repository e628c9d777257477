package com.velsalor.otdrassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Without the tests' shadow of its constructor, SorDeliver's id check refuses MainActivity. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the failed class initialiser would stay failed for the other tests
@Config(instrumentedPackages = "com.velridor.sorlibinternal")
public class LicenceCheckTest {
    @Test
    public void mainActivityIsRefused() {
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            fail("MainActivity started");
        } catch (Throwable e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals("id is incorrect", cause.getMessage());
        }
    }
}
