/*
 * Base binding for an app bar layout that keeps its Toolbar and a MainViewModel variable.
 * ToolbarContentBindingImpl implements the binding and passes the model on to the included chart
 * layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.velsalor.otdrassistant.viewModel.MainViewModel;

public abstract class ToolbarBinding extends ViewDataBinding {
    public ToolbarBinding(Object bindingComponent, View root, int localFieldCount, ToggleButton toggleButton, ToggleButton toggleButton2, Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(MainViewModel mainViewModel);

    public final Toolbar toolbar;
    public MainViewModel viewModel;
}
