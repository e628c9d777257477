/*
 * Base binding for a toolbar layout with two toggle buttons. It keeps both buttons and a
 * CloudFileViewModel variable that ToggleButtonsBindingImpl reads to set their checked states.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import app.cloud.CloudFileViewModel;

public abstract class ToggleButtonsBinding extends ViewDataBinding {
    public ToggleButtonsBinding(Object bindingComponent, View root, int localFieldCount, ToggleButton toggleButton, ToggleButton toggleButton2, Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        // The first button argument becomes toggleLeft and the second becomes toggleRight.
        // ToggleButtonsBindingImpl passes slot 2 first and slot 1 second.
        this.toggleLeft = toggleButton;
        this.toggleRight = toggleButton2;
    }

    public abstract void setToggleModel(CloudFileViewModel cloudFileViewModel);

    public final ToggleButton toggleLeft;
    public final ToggleButton toggleRight;
    public CloudFileViewModel toggleModel;
}
