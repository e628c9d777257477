package com.velsalor.otdrassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProvider;

import android.bluetooth.BluetoothAdapter;

import app.command.BluetoothDriver;
import app.command.CommandResult;
import app.melmemex.measure.MeasureTime;

import com.velsalor.otdrassistant.customizedView.helloCharts.LineMarkerChartView;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

import com.velridor.sorlibinternal.ShadowSorDeliverBehindCheck;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.OtdrInstrument;

/** Jobs 2, 4, 5 and 16: connect to the stand-in OTDR, measure, save, and the command queue. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSorDeliverBehindCheck.class)
public class DeviceLinkTest {
    private OtdrInstrument instrument;
    private MainActivity activity;

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // the clock runs about as fast as the wall clock, so a reply is in long before its 5 s timeout
        for (int i = 0; i < 5000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        // a new process: no link is left from an earlier test
        BluetoothDriver.instance = null;
        BluetoothDriver.service = null;
        instrument = new OtdrInstrument();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void connect() throws Exception {
        activity.findViewById(R.id.connect_layout).performClick();
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.device_recycleView);
        devices.measure(0, 0);
        devices.layout(0, 0, 400, 400);
        devices.getChildAt(0).performClick();
        TextView serial = activity.findViewById(R.id.serial_textView);
        waitUntil(() -> OtdrInstrument.DEVICE_ID.equals(serial.getText().toString()));
    }

    @Test
    public void connectsAndShowsTheDevice() throws Exception {
        connect();
        assertEquals(OtdrInstrument.MODEL, ((TextView) activity.findViewById(R.id.module_textView)).getText().toString());
    }

    @Test
    public void connectsAfterBluetoothWasRestartedAndTurnedOnFromTheSystem() throws Exception {
        BluetoothDriver.instance.restartBluetooth();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        connect();
    }

    /** An averaging measurement, stopped by the user once live frames plot. */
    private MainViewModel measure() throws Exception {
        MainViewModel viewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        viewModel.getEventList().setValue(java.util.Collections.emptyList());
        activity.findViewById(R.id.avg_button).performClick();
        LineMarkerChartView chart = activity.findViewById(R.id.chart);
        waitUntil(() -> chart.getLineMarkerChartData().getLines().get(0).getValues().size() == 2000);
        activity.findViewById(R.id.stop_button).performClick();
        waitUntil(() -> viewModel.getEventList().getValue().size() == 4 && viewModel.getMeasureState().getValue() == 0
                && instrument.received.get(instrument.received.size() - 1).optString("cmd").equals("get_mf"));
        shadowOf(Looper.getMainLooper()).idle();
        return viewModel;
    }

    @Test
    public void averagingMeasurementPlotsLiveFramesAndFetchesTheResults() throws Exception {
        connect();
        MainViewModel viewModel = measure();
        assertEquals(java.util.Arrays.asList("get_info", "get_ms", "start_measure", "get_wd"), commands().subList(0, 4));
        assertTrue(commands().containsAll(java.util.Arrays.asList("get_wdmv", "stop_measure", "get_arplus", "get_el", "get_mf")));
        assertEquals(0.8 * viewModel.getRange().getValue().getMeter(), viewModel.getEventList().getValue().get(3).getDis(), 1e-6);
        waitUntil(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.save_item).isVisible());
    }

    @Test
    public void savesTheTraceUnderANameAndRefusesATakenOne() throws Exception {
        connect();
        measure();
        waitUntil(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.save_item).isVisible());
        File day = new File(MyApp.sorDirectory, new SimpleDateFormat("yyyyMMdd").format(new Date()));
        day.mkdirs();
        assertTrue(new File(day, "taken.sor").createNewFile());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_item, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("taken");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.input_another_filename), name.getError().toString());
        name.setText("trace1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File saved = new File(day, "trace1.sor");
        assertTrue(saved.exists());
        assertEquals("Map", new String(Files.readAllBytes(saved.toPath()), 0, 3, StandardCharsets.US_ASCII));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.save_item).isVisible());
        // the "saved" notice runs out, so no later test waits behind it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void autoSaveWritesTheTraceWithoutAsking() throws Exception {
        connect();
        new ViewModelProvider(activity).get(MainViewModel.class).getAutoSave().setValue(true);
        File day = new File(MyApp.sorDirectory, new SimpleDateFormat("yyyyMMdd").format(new Date()));
        int before = day.exists() ? day.list().length : 0;
        measure();
        waitUntil(() -> day.exists() && day.list().length == before + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aDroppedLinkShowsTheDisconnectNotice() throws Exception {
        connect();
        instrument.unanswered = 1;
        activity.requestMeasureStatus();
        waitUntil(() -> commands().get(commands().size() - 1).equals("get_ms"));
        instrument.dropLink();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.bluetooth_disconnect).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // the unanswered command times out after the queue was cleared: nothing is left to resend
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void theQueueResendsOnABadChecksumRetriesOnATimeoutAndAnswersABadDeviceMessage() throws Exception {
        connect();
        int sent = instrument.received.size();
        instrument.badChecksums = 1;
        activity.requestDeviceInfo();
        // a command of a higher priority is queued ahead while get_info is in flight
        BluetoothDriver.instance.enqueue(new CommandResult("get_mf", null, 1, true, null));
        waitUntil(() -> instrument.received.size() == sent + 3);
        assertEquals(java.util.Arrays.asList("get_info", "get_info", "get_mf"), commands().subList(sent, sent + 3));

        instrument.unanswered = 1;
        activity.requestMeasureStatus();
        waitUntil(() -> instrument.received.size() == sent + 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitUntil(() -> instrument.received.size() == sent + 5);
        assertEquals("get_ms", commands().get(sent + 4));

        instrument.sendUpload("up_el", false);
        waitUntil(() -> instrument.received.size() == sent + 6);
        assertEquals("up_el", commands().get(sent + 5));
        assertEquals("error:2", instrument.received.get(sent + 5).getString("ret"));
    }

    private java.util.List<String> commands() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (org.json.JSONObject c : instrument.received) {
            names.add(c.optString("cmd"));
        }
        return names;
    }
}
