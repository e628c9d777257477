/*
 * Holds the two TextViews and the MainViewModel that AttenuationBinding fills: its constructor
 * passes mapped views 1 and 2, and its setViewModel() stores the model here before requesting a
 * rebind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.velsalor.otdrassistant.viewModel.MainViewModel;

public abstract class AttenuationBindingBase extends ViewDataBinding {
    public final TextView firstText;

    public final TextView secondText;

    public MainViewModel viewModel;

    public AttenuationBindingBase(Object bindingComponent, View root, int localFieldCount,
                                     TextView firstText, TextView secondText, TextView textView17, TextView textView18, TextView textView22, TextView textView9) {
        // localFieldCount arrives as 2, one slot for each LiveData registered under ids 0 and 1.
        super(bindingComponent, root, localFieldCount);
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public abstract void setViewModel(MainViewModel viewModel);
}
