/*
 * Checks that MainActivity opens a trace file by two routes, the drawer's file item that starts
 * FileActivity for a result and a VIEW intent at launch, and that a plain text file is refused
 * with the failed_open_file message. Both success tests end in assertShowsTheTrace, which idles
 * the main looper and then reads the chart and the MainViewModel. It gets that view model through
 * a ViewModelProvider on the same activity, so it reads the instance the activity already holds.
 */
package com.velsalor.otdrassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.melmemex.measure.EventItem;

import com.google.android.material.navigation.NavigationView;
import com.velridor.sorlibinternal.ShadowSorDeliverBehindCheck;
import com.velsalor.otdrassistant.customizedView.helloCharts.LineMarkerChartView;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.OtdrInstrument;

/** Job 7: open a .sor file from the file browser or a VIEW intent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSorDeliverBehindCheck.class)
public class SorFileTest {

    /**
     * Each call writes the bytes of OtdrInstrument's sorFile to a new temp file whose name has a
     * random middle part, so callers compare names with getName rather than a fixed string.
     */
    private static File sorFile() throws Exception {
        File sor = File.createTempFile("trace", ".sor");
        Files.write(sor.toPath(), new OtdrInstrument().sorFile());
        return sor;
    }

    private static void assertShowsTheTrace(MainActivity activity, String name) {
        // Runs all work queued on the main looper before anything is read, so values the activity
        // sets from posted work are in place.
        shadowOf(Looper.getMainLooper()).idle();
        MainViewModel viewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        LineMarkerChartView chart = activity.findViewById(R.id.chart);
        assertEquals(2000, chart.getLineMarkerChartData().getLines().get(0).getValues().size());
        List<EventItem> events = viewModel.getEventList().getValue();
        assertEquals(4, events.size());
        assertEquals(1, events.get(3).getType());
        // Distances are compared with a delta of 1, so anything from 799 to 801 passes for the
        // last event, and event 1 must lie within 1 of 400.
        assertEquals(800, events.get(3).getDis(), 1);
        assertEquals(400, events.get(1).getDis(), 1);
        // The three strings must match exactly as the view model holds them, so any change in how
        // the app formats them fails here.
        assertEquals("1310nm", viewModel.getFileDate().getValue());
        assertEquals("1km", viewModel.getFileComment().getValue());
        assertEquals("10ns", viewModel.getFileTitle().getValue());
        assertEquals(name, viewModel.getFileName().getValue());
    }

    @Test
    public void opensTheFileTheBrowserReturns() throws Exception {
        File sor = sorFile();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grant comes after setup but before the drawer item fires, so it is in place when the
        // item's handler runs.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.file, 0);
        Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileActivity.class.getName(), browse.getComponent().getClassName());
        // Returns RESULT_OK with the temp file's URI as data, matched to the intent the activity
        // started for a result.
        shadowOf(activity).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sor)));
        assertShowsTheTrace(activity, sor.getName());
    }

    @Test
    public void opensTheFileOfAViewIntent() throws Exception {
        File sor = sorFile();
        // The VIEW intent becomes the activity's launch intent, and setup takes the activity
        // through create, start and resume before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(sor))).setup().get();
        assertShowsTheTrace(activity, sor.getName());
    }

    @Test
    public void aFileThatIsNotASorIsRefused() throws Exception {
        File text = File.createTempFile("notes", ".txt");
        Files.write(text.toPath(), "not a trace".getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(text))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.failed_open_file)));
    }

    /**
     * Depth-first search that returns true at the first TextView whose whole text equals the given
     * string; buttons count, as TextView subclasses. Other leaf views and empty groups give false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
