/*
 * Abstract base for the loss-detail binding. It holds the MainViewModel in mViewModel and the
 * views and included group bindings that the subclass reads and writes. The constructor receives
 * every located view but stores only the three readouts, the toggle, the cable layout, the tab
 * container and the four group bindings. The buttons, tab host, tab widget and label views are
 * passed in but not stored. Subclasses supply setViewModel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.velsalor.otdrassistant.viewModel.MainViewModel;

public abstract class LossGroupsBinding extends ViewDataBinding {
    @Bindable
    public MainViewModel mViewModel;
    @NonNull
    public final TextView attnText;
    @NonNull
    public final TextView lossText;
    @NonNull
    public final TextView orlText;
    @Nullable
    public final ViewModelBinding viewLossGroup;
    @Nullable
    public final ConstraintLayout cableLayout;
    @NonNull
    public final ToggleButton toggleButton;
    @Nullable
    public final AttenuationBindingBase viewReflGroup;
    @Nullable
    public final ReflectanceBindingBase viewOrlGroup;
    @Nullable
    public final TextViewsBinding viewAttnGroup;
    @NonNull
    public final FrameLayout tabsContainer;

    /**
     * Each group binding is registered with setContainedBinding right after it is stored. This
     * makes this binding its container, so the parent can drive the group's bindings.
     */
    public LossGroupsBinding(Object bindingComponent, View root, int localFieldCount, TextView attnText, TextView lossText, TextView orlText, ViewModelBinding viewLossGroup, ConstraintLayout cableLayout, Button avgButton, LinearLayout dBLayout, LinearLayout dB_p_kmLayout, ToggleButton toggleButton, LinearLayout kmLayout, AttenuationBindingBase viewReflGroup, ImageButton nextButton, ImageButton previousButton, ReflectanceBindingBase viewOrlGroup, TextViewsBinding viewAttnGroup, Button joinButton, Button parameterButton, TabHost tabHost, FrameLayout tabsContainer, TabWidget tabWidget, TextView textView2, TextView textView4, TextView textView7, TextView textView8, ConstraintLayout titleLayout) {
        super(bindingComponent, root, localFieldCount);
        this.attnText = attnText;
        this.lossText = lossText;
        this.orlText = orlText;
        this.viewLossGroup = viewLossGroup;
        setContainedBinding(this.viewLossGroup);
        this.cableLayout = cableLayout;
        this.toggleButton = toggleButton;
        this.viewReflGroup = viewReflGroup;
        setContainedBinding(this.viewReflGroup);
        this.viewOrlGroup = viewOrlGroup;
        setContainedBinding(this.viewOrlGroup);
        this.viewAttnGroup = viewAttnGroup;
        setContainedBinding(this.viewAttnGroup);
        this.tabsContainer = tabsContainer;
    }

    /**
     * An implementation is the path by which a new view model reaches mViewModel and the bound
     * views.
     */
    public abstract void setViewModel(@Nullable MainViewModel viewModel);

}
