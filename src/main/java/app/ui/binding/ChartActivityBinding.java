/*
 * Base data-binding class for a chart layout. It holds the views that code reaches by name and a
 * MainViewModel variable that subclasses bind. The constructor keeps seven of its view arguments
 * in fields. ToolbarContentBindingImpl passes its own model in through setViewModel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.velsalor.otdrassistant.customizedView.helloCharts.LineMarkerChartView;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

public abstract class ChartActivityBinding extends ViewDataBinding {
    public final ImageButton fullScreenButton;
    public final ConstraintLayout signalText;
    public final TextView wavelengthText;
    public final TextView pulseWidthText;
    public final TextView fileNameText;
    public final TextView rangeText;
    public final ViewPager subtab;
    public MainViewModel viewModel;

    public ChartActivityBinding(Object bindingComponent, View root, int localFieldCount, LineMarkerChartView lineMarkerChartView, ConstraintLayout constraintLayout, TextView titleText, ImageButton actionButton, TextView subtitleText, TextView unitText, ConstraintLayout contentLayout, ViewPager viewPager, TextView footerText) {
        super(bindingComponent, root, localFieldCount);
        // Arguments map to fields by position, not by parameter name. titleText becomes
        // fileNameText, subtitleText becomes pulseWidthText, unitText becomes rangeText,
        // contentLayout becomes signalText and footerText becomes wavelengthText.
        this.fileNameText = titleText;
        this.fullScreenButton = actionButton;
        this.pulseWidthText = subtitleText;
        this.rangeText = unitText;
        this.signalText = contentLayout;
        this.subtab = viewPager;
        this.wavelengthText = footerText;
    }

    public abstract void setViewModel(MainViewModel mainViewModel);
}
