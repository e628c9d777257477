package com.velsalor.otdrassistant;

import static com.velsalor.otdrassistant.DeviceLinkTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.binding.model.DataPoint;
import app.melmemex.measure.PulseWidth;
import app.melmemex.measure.Range;
import app.melmemex.measure.Wavelength;

import com.google.android.material.navigation.NavigationView;
import com.velridor.sorlibinternal.ShadowSorDeliverBehindCheck;
import com.velsalor.otdrassistant.customizedView.ParameterView;
import com.velsalor.otdrassistant.customizedView.helloCharts.LineMarkerChartView;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.OtdrInstrument;

/** Jobs 1, 3, 6, 8, 9 and 10: the main screen, behind SorDeliver's check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSorDeliverBehindCheck.class)
public class MainActivityTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final MainViewModel viewModel = new ViewModelProvider(activity).get(MainViewModel.class);

    private void pick(int parameterView, int item) {
        ParameterView view = activity.findViewById(parameterView);
        view.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithToolbarDrawerPagesAndChart() {
        assertNotNull(activity.findViewById(R.id.chart));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).isShown());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertNotNull(drawer.findItem(R.id.file));
        assertNotNull(drawer.findItem(R.id.help));
        assertEquals(0, activity.findViewById(R.id.connect_layout).getVisibility());
        drawer.performIdentifierAction(R.id.help, 0);
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = activity.findViewById(R.id.viewPager);
        activity.findViewById(R.id.analysis_toggleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((ToggleButton) activity.findViewById(R.id.analysis_toggleButton)).isChecked());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ToggleButton) activity.findViewById(R.id.profile_toggleButton)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(R.id.analysis_toggleButton)).isChecked());
    }

    @Test
    public void parametersChangeTheModelTheRangeSetsPulseWidthsAndSettingsPersist() {
        pick(R.id.range_parameter, 7);
        assertEquals(new Range(40000), viewModel.getRange().getValue());
        assertEquals(new PulseWidth(500), viewModel.getPulseWidth().getValue());
        assertEquals(new PulseWidth(5000), last(viewModel.getPulseWidthOptions().getValue()));
        pick(R.id.pulse_width_parameter, 3);
        assertEquals(new PulseWidth(50), viewModel.getPulseWidth().getValue());
        pick(R.id.wavelength_parameter, 1);
        assertEquals(new Wavelength(1550), viewModel.getWavelength().getValue());
        pick(R.id.measure_time_parameter, 0);
        viewModel.getAutoSave().setValue(true);

        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainViewModel restored = new ViewModelProvider(again).get(MainViewModel.class);
        assertEquals(new Range(40000), restored.getRange().getValue());
        assertEquals(new Wavelength(1550), restored.getWavelength().getValue());
        assertEquals(5, restored.getMeasureTime().getValue().getSecond());
        assertTrue(restored.getAutoSave().getValue());
    }

    private static Object last(List<?> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void advancedSettingsRefuseOutOfRangeValuesAndStoreGoodOnes() {
        shadowOf(activity).clickMenuItem(R.id.advanced_settings);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText refractiveIndex = dialog.findViewById(R.id.refract_rate_1310_editText);
        EditText spliceLoss = dialog.findViewById(R.id.splice_loss_editText);
        assertEquals("1.46770", refractiveIndex.getText().toString());

        refractiveIndex.setText("12");
        dialog.findViewById(R.id.ok_textView).performClick();
        assertEquals(activity.getString(R.string.refractive_rate_out), refractiveIndex.getError().toString());
        assertTrue(dialog.isShowing());

        refractiveIndex.setText("1.5");
        spliceLoss.setText("");
        dialog.findViewById(R.id.ok_textView).performClick();
        assertEquals(activity.getString(R.string.input_numbers), spliceLoss.getError().toString());

        spliceLoss.setText("0.2");
        dialog.findViewById(R.id.ok_textView).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1.5, viewModel.getRefractiveRate1310().getValue(), 1e-9);
        assertEquals(0.2, viewModel.getSpliceLoss().getValue(), 1e-9);

        shadowOf(activity).clickMenuItem(R.id.advanced_settings);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.reset_textView).performClick();
        assertEquals("1.4677", ((EditText) dialog.findViewById(R.id.refract_rate_1310_editText)).getText().toString());
    }

    @Test
    public void menuTogglesFlipTheirValues() {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        boolean optical = viewModel.getOpticalDetect().getValue();
        menu.performIdentifierAction(R.id.optical_switch, 0);
        assertEquals(!optical, viewModel.getOpticalDetect().getValue());
        assertEquals(!optical, menu.findItem(R.id.optical_switch).isChecked());
        menu.performIdentifierAction(R.id.realtime_analysis_switch, 0);
        assertTrue(viewModel.getRealTimeAnalysis().getValue());
        menu.performIdentifierAction(R.id.auto_save_switch, 0);
        menu.performIdentifierAction(R.id.auto_save_switch, 0);
        assertFalse(viewModel.getAutoSave().getValue());
    }

    @Test
    public void fullScreenTurnsLandscapeAndBackReturns() {
        activity.findViewById(R.id.full_screen_imageButton).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(viewModel.getRunning().getValue());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.viewPager).getVisibility());

        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(viewModel.getRunning().getValue());
    }

    @Test
    public void markerButtonsMoveSwitchCentreAndRepositionAndTheValuesFollow() throws Exception {
        File sor = File.createTempFile("trace", ".sor");
        OtdrInstrument instrument = new OtdrInstrument();
        instrument.range = 40000;
        Files.write(sor.toPath(), instrument.sorFile());
        activity.handleIntentUri(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sor)));
        activity.findViewById(R.id.analysis_toggleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<DataPoint> markers = ((LineMarkerChartView) activity.findViewById(R.id.chart)).getLineMarkerChartData().getValues();
        DataPoint markerA = markers.get(2);
        DataPoint markerB = markers.get(3);

        activity.findViewById(R.id.center_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int centre = markerA.getIndex();
        assertTrue(centre > 900 && centre < 1100);
        assertEquals(centre, markerB.getIndex());

        viewModel.getSelectedMarker().setValue(2);
        activity.findViewById(R.id.switch_marker_button).performClick();
        assertEquals(3, (int) viewModel.getSelectedMarker().getValue());
        assertEquals("AB", ((TextView) activity.findViewById(R.id.switch_marker_button)).getText().toString());
        viewModel.getSelectedMarker().setValue(2);
        for (int i = 0; i < 150; i++) {
            activity.findViewById(R.id.move_right_imageButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(centre + 150, markerB.getIndex());
        assertEquals(centre, markerA.getIndex());
        // Attn tab: A-B loss from a least-squares fit and the attenuation in dB/km
        ((TabHost) activity.findViewById(R.id.tabHost)).setCurrentTab(1);
        waitUntil(() -> viewModel.getSlopeData().getValue() > 0);
        assertEquals(0.35, viewModel.getSlopeData().getValue(), 0.05);
        assertEquals(0.35 * 3, viewModel.getLossDeltaData().getValue(), 0.1);
        // ORL tab: the end event's and the A-B section's, from the file's linear levels; the
        // stand-in's get_wdmv levels of this trace give the same to 0.001 dB. The moves'
        // recalculations run side by side, so the A-B value is waited for.
        assertEquals(60.456, viewModel.getEventLossData().getValue(), 0.001);
        waitUntil(() -> Math.abs(viewModel.getTotalLossData().getValue() - 39.355) < 0.001);
        // the km slot under the buttons: 150 steps of 20 m between A and B
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView km = (TextView) ((ViewGroup) activity.findViewById(R.id.kmLayout)).getChildAt(0);
        assertEquals(3.0, Double.parseDouble(km.getText().toString()), 0.01);

        activity.findViewById(R.id.repos_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, markerA.getIndex());
        assertEquals(0, markerB.getIndex());
    }
}
