package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.velsalor.otdrassistant.customizedView.helloCharts.LineMarkerChartView;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

/**
 * Views of the included chart content. The chart view and the first constraint layout are accepted
 * but not stored.
 */
public abstract class ChartActivityBinding extends ViewDataBinding {
    public final ImageButton actionButton;
    public final ConstraintLayout contentLayout;
    public final TextView footerText;
    public final TextView subtitleText;
    public final TextView titleText;
    public final TextView unitText;
    public final ViewPager viewPager;
    /**
     * The generated subclass binds this model into the views above.
     */
    public MainViewModel viewModel;

    public ChartActivityBinding(Object obj, View view, int i, LineMarkerChartView lineMarkerChartView, ConstraintLayout constraintLayout, TextView titleText, ImageButton actionButton, TextView subtitleText, TextView unitText, ConstraintLayout contentLayout, ViewPager viewPager, TextView footerText) {
        super(obj, view, i);
        this.titleText = titleText;
        this.actionButton = actionButton;
        this.subtitleText = subtitleText;
        this.unitText = unitText;
        this.contentLayout = contentLayout;
        this.viewPager = viewPager;
        this.footerText = footerText;
    }

    public abstract void setViewModel(MainViewModel mainViewModel);
}
