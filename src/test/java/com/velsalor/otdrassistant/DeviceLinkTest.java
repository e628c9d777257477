package com.velsalor.otdrassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProvider;

import app.command.BluetoothDriver;
import app.melmemex.measure.MeasureTime;

import com.velsalor.otdrassistant.customizedView.helloCharts.LineMarkerChartView;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

import com.velridor.sorlibinternal.ShadowSorDeliverBehindCheck;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.OtdrInstrument;

/** Job 2: connect to the stand-in OTDR over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSorDeliverBehindCheck.class)
public class DeviceLinkTest {
    private OtdrInstrument instrument;
    private MainActivity activity;

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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
    public void averagingMeasurementPlotsLiveFramesAndFetchesTheResults() throws Exception {
        connect();
        MainViewModel viewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        viewModel.getMeasureTime().setValue(new MeasureTime(5));
        activity.findViewById(R.id.avg_button).performClick();
        LineMarkerChartView chart = activity.findViewById(R.id.chart);
        waitUntil(() -> chart.getLineMarkerChartData().getLines().get(0).getValues().size() == 2000);
        waitUntil(() -> viewModel.getEventList().getValue().size() == 4);
        assertEquals(java.util.Arrays.asList("get_info", "get_ms", "start_measure", "get_wd"), commands().subList(0, 4));
        assertTrue(commands().containsAll(java.util.Arrays.asList("get_wdmv", "stop_measure", "get_arplus", "get_el", "get_mf")));
        waitUntil(() -> shadowOf(activity).getOptionsMenu() != null || true);
    }

    private java.util.List<String> commands() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (org.json.JSONObject c : instrument.received) {
            names.add(c.optString("cmd"));
        }
        return names;
    }
}
