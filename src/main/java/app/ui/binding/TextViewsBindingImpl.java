/*
 * Keeps one text view showing the model's orlData value, formatted by DisplayUtils.formatDouble.
 * Setting the model, an orlData change or invalidateAll raises a dirty bit and requests a rebind.
 * executeBindings then registers the current orlData LiveData as observed field 0 and writes the
 * formatted value. That registration is what routes later orlData changes back through
 * onFieldChange.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.velsalor.otdrassistant.R;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

import app.util.DisplayUtils;

/**
 * Dirty bits: 1 means the orlData value changed, 2 means the view model was replaced, and 4
 * means a full refresh.
 */
public class TextViewsBindingImpl extends TextViewsBinding {
    public static final ViewDataBinding.IncludedLayouts includes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long mDirtyFlags;
    public final ConstraintLayout mboundView0;

    static {
        // Only the two plain labels are listed here, at slots 2 and 3. valueText is slot 1 and is
        // found as a bound view rather than by id.
        sViewsWithIds.put(R.id.textView24, 2);
        sViewsWithIds.put(R.id.textView18, 3);
    }

    public TextViewsBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, includes, sViewsWithIds));
    }

    public TextViewsBindingImpl(DataBindingComponent component, View view, Object[] objArr) {
        // Slots are passed in the order 3, 2, 1, so the third TextView argument, the one the base
        // class keeps as valueText, is slot 1.
        super(component, view, 1, (TextView) objArr[3], (TextView) objArr[2], (TextView) objArr[1]);
        this.mDirtyFlags = -1;
        this.mboundView0 = (ConstraintLayout) objArr[0];
        this.mboundView0.setTag(null);
        this.valueText.setTag(null);
        setRootTag(view);
        // Replaces the -1 set above with the full-refresh bit 4 and schedules the first bind.
        invalidateAll();
    }

    @Override // app.ui.binding.TextViewsBinding
    public void setViewModel(MainViewModel mainViewModel) {
        this.viewModel = mainViewModel;
        synchronized (this) {
            // A new model means the orlData source must be read and observed again.
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Assigned, not ORed, because bit 4 alone makes executeBindings recompute everything.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is observed: the orlData LiveData registered in executeBindings.
        if (localFieldId != 0) {
            return false;
        }
        // The cast is unchecked. It holds because local field 0 is only ever registered with the
        // orlData MutableLiveData.
        return handleDataChange((MutableLiveData) object, fieldId);
    }

    public final boolean handleDataChange(MutableLiveData<Double> liveData, int fieldId) {
        // fieldId 0 is the whole-value change that LiveData reports. Returning true sets bit 1 and
        // tells the base class a rebind is needed.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MainViewModel mainViewModel = this.viewModel;
        // Mask 7 takes in all three bits, so any kind of change re-reads orlData. With a null
        // model or a null orlData, orl stays null.
        long changedFlags = flags & 7;
        Double orl = null;
        if (changedFlags != 0) {
            MutableLiveData<Double> orlData = mainViewModel != null ? mainViewModel.getOrlData() : null;
            // Registering again on each pass moves the observer to the current model's LiveData,
            // or drops it when the model is null.
            updateLiveDataRegistration(0, orlData);
            if (orlData != null) {
                orl = orlData.getValue();
            }
        }
        if (changedFlags != 0) {
            // safeUnbox turns a null orl into 0.0, so a missing value is shown as whatever
            // formatDouble makes of zero.
            TextViewBindingAdapter.setText(this.valueText, DisplayUtils.formatDouble(safeUnbox(orl)));
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 2, the view model, is accepted; any other id returns false.
        if (variableId == 2) {
            setViewModel((MainViewModel) variable);
            return true;
        }
        return false;
    }
}
