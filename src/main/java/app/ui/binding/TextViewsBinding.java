/*
 * Base binding for a layout of three text views that keeps only the third, as valueText. It also
 * holds the MainViewModel variable that TextViewsBindingImpl reads to fill that view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.velsalor.otdrassistant.viewModel.MainViewModel;

public abstract class TextViewsBinding extends ViewDataBinding {
    public TextViewsBinding(Object bindingComponent, View root, int localFieldCount, TextView textView, TextView textView2, TextView textView3) {
        super(bindingComponent, root, localFieldCount);
        this.valueText = textView3;
    }

    public abstract void setViewModel(MainViewModel mainViewModel);

    public final TextView valueText;
    public MainViewModel viewModel;
}
