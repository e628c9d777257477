/*
 * Opens TutorialActivity and checks that its PDFView loaded the tutorial asset by name with a
 * non-zero size. It then taps the view twice: the first tap must clear uiVisible and set one flag
 * value, the second must set it again with another value.
 */
package com.velsalor.otdrassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.barteksc.pdfviewer.PDFView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the tutorial screen shows the tutorial document, and a tap toggles the system bars. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void showsTheTutorialAndTapTogglesTheSystemBars() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        assertEquals("otdr_assistant_tutorial_en.pdf", pdfView.getDocumentName());
        assertTrue(pdfView.getDocumentSize() > 0);

        pdfView.performClick();
        // Moves the main looper clock on by 400 ms so delayed posts from the tap run; the second
        // tap is checked with no idling, so its effect must be immediate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(activity.uiVisible);
        assertEquals(4871, pdfView.getSystemUiVisibility());

        pdfView.performClick();
        assertTrue(activity.uiVisible);
        assertEquals(1536, pdfView.getSystemUiVisibility());
    }
}
