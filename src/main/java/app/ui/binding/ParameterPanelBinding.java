/*
 * Abstract base for a parameter panel binding. It holds a RecyclerView, five ParameterView fields
 * and a nullable MainViewModel for a subclass to bind. Its constructor accepts many layout views
 * but stores only these six.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.velsalor.otdrassistant.customizedView.MeasureView;
import com.velsalor.otdrassistant.customizedView.ParameterView;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

public abstract class ParameterPanelBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ParameterView paramA;
    @NonNull
    public final ParameterView paramB;
    @NonNull
    public final ParameterView paramC;
    @NonNull
    public final ParameterView paramD;
    @NonNull
    public final ParameterView paramE;
    @Nullable
    public MainViewModel mViewModel;

    /**
     * The kept parameter views are renamed by position: testDate becomes paramA, fileName paramB,
     * launchRange paramC, ep1Wavelength paramD and ep1PulseWidth paramE. mViewModel stays null
     * until something else assigns it.
     */
    public ParameterPanelBinding(Object bindingComponent, View root, int localFieldCount, TextView attnLabel, ConstraintLayout attnLayout, TextView attnText, TextView attnUnit, ConstraintLayout cableLayout, RecyclerView recyclerView, ConstraintLayout ep1Layout, ConstraintLayout ep2Layout, TextView ep2Label, ParameterView testDate, ParameterView fileName, MeasureView ep2MeasureLayout, TextView lengthLabel, ParameterView launchRange, ParameterView ep1Wavelength, TextView lengthText, TextView lengthUnit, ParameterView ep1PulseWidth) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
        this.paramA = testDate;
        this.paramB = fileName;
        this.paramC = launchRange;
        this.paramD = ep1Wavelength;
        this.paramE = ep1PulseWidth;
    }

    public abstract void setViewModel(@Nullable MainViewModel viewModel);

}
