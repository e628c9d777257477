package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

/**
 * Shows the view model's two reflectance values as text. dirtyFlags bits: 0x1 first value changed,
 * 0x2 second value changed, 0x4 view model replaced, 0x8 set by invalidateAll().
 */
public class ReflectanceBinding extends ReflectanceBindingBase {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;

    static {
        // Ids map to slots 3 to 6, which must stay below the count of 7 passed to mapBindings() in the
        // constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.velsalor.otdrassistant.R.id.textView25, 3);
        sViewsWithIds.put(com.velsalor.otdrassistant.R.id.textView18, 4);
        sViewsWithIds.put(com.velsalor.otdrassistant.R.id.textView26, 5);
        sViewsWithIds.put(com.velsalor.otdrassistant.R.id.textView22, 6);
    }

    public final ConstraintLayout rootLayout;

    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work until the first snapshot in
     * executeBindings()
     * clears it.
     */
    public long dirtyFlags = -1L;

    public ReflectanceBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 7, sIncludes, sViewsWithIds));
    }

    public ReflectanceBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 2, (TextView) bindings[2], (TextView) bindings[4], (TextView) bindings[6], (TextView) bindings[3], (TextView) bindings[5],
                (TextView) bindings[1]);
        this.firstText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.secondText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void setViewModel(MainViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x4 is in both masks used by executeBindings(), so a new model refreshes both texts.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids must match those registered in executeBindings(): 0 for the first value, 1 for the
        // second.
        switch (localFieldId) {
            case 0:
                return onFirstValueChanged((MutableLiveData<Double>) object, fieldId);
            case 1:
                return onSecondValueChanged((MutableLiveData<Double>) object, fieldId);
        }
        return false;
    }

    public final boolean onFirstValueChanged(MutableLiveData<Double> firstValue, int fieldId) {
        // Only field id 0 marks the binding dirty; any other id is ignored and returns false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    public final boolean onSecondValueChanged(MutableLiveData<Double> secondValue, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so bits raised while binding are kept for the next
        // pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.Double secondValueViewModelValue = null;
        java.lang.Double firstValueViewModelValue = null;
        LiveData<Double> secondValueViewModel = null;
        LiveData<Double> firstValueViewModel = null;
        MainViewModel viewModel = this.viewModel;

        // 0xd is 0x1 | 0x4 | 0x8, so a change to the second value alone (0x2) skips this block.
        if ((dirtyFlags & 0xdL) != 0) {

            // With no model a null LiveData is passed on, and a null value is
            // formatted as 0.
            if (viewModel != null) {
                firstValueViewModel = viewModel.getEventLossData();
            }
            updateLiveDataRegistration(0, firstValueViewModel);


            if (firstValueViewModel != null) {
                firstValueViewModelValue = firstValueViewModel.getValue();
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            if (viewModel != null) {
                secondValueViewModel = viewModel.getTotalLossData();
            }
            updateLiveDataRegistration(1, secondValueViewModel);


            if (secondValueViewModel != null) {
                secondValueViewModelValue = secondValueViewModel.getValue();
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.firstText, app.util.DisplayUtils.formatDouble(safeUnbox(secondValueViewModelValue)));
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.secondText, app.util.DisplayUtils.formatDouble(safeUnbox(firstValueViewModelValue)));
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 2) {
            setViewModel((MainViewModel) variable);
            return true;
        }
        return false;
    }
}
