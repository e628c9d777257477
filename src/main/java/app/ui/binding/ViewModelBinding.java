/*
 * Abstract binding that holds a summary TextView, a status TextView and the current MainViewModel,
 * and declares setViewModel for a subclass to implement.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.velsalor.otdrassistant.viewModel.MainViewModel;

public abstract class ViewModelBinding extends ViewDataBinding {
    public final TextView statusView;
    public final TextView summaryView;

    /**
     * The view model last given to setViewModel; it may be null.
     */
    public MainViewModel mViewModel;

    public ViewModelBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView summaryView, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView statusView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.summaryView = summaryView;
        this.statusView = statusView;
    }

    public abstract void setViewModel(MainViewModel viewModel);
}
