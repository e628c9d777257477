/*
 * Holds the two TextViews and the MainViewModel that ReflectanceBinding writes formatted values
 * into, with the subclass storing the model here in setViewModel() before a rebind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.velsalor.otdrassistant.viewModel.MainViewModel;

public abstract class ReflectanceBindingBase extends ViewDataBinding {
    public final TextView firstText;

    public final TextView secondText;

    public MainViewModel viewModel;

    /**
     * firstText comes first and secondText last, so ReflectanceBinding passes mapped view 2 as
     * firstText and view 1 as secondText.
     */
    public ReflectanceBindingBase(Object bindingComponent, View root, int localFieldCount,
                                     TextView firstText, TextView textView18, TextView textView22, TextView textView25, TextView textView26,
                                     TextView secondText) {
        super(bindingComponent, root, localFieldCount);
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public abstract void setViewModel(MainViewModel viewModel);
}
