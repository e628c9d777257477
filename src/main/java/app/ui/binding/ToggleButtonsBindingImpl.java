/*
 * Keeps two toggle buttons in step with the model's tab LiveData. Tab 0 checks only the right
 * button, tab 1 checks only the left, and any other index leaves both unchecked. Setting the
 * model, a tab change or invalidateAll sets a dirty bit and requests a rebind. executeBindings
 * then registers the current tab LiveData as observed field 0 and writes both checked states.
 * Dirty bit 1 means the tab value changed, bit 2 means the model was replaced, and bit 4 means a
 * full refresh.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import app.util.BoxingUtils;
import app.cloud.CloudFileViewModel;

public class ToggleButtonsBindingImpl extends ToggleButtonsBinding {
    public static final ViewDataBinding.IncludedLayouts includes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long mDirtyFlags;
    public final CoordinatorLayout mboundView0;

    static {
        // Maps one id to slot 3, which becomes the Toolbar argument of the base constructor.
        sViewsWithIds.put(2131231229, 3);
    }

    public ToggleButtonsBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, includes, sViewsWithIds));
    }

    public ToggleButtonsBindingImpl(DataBindingComponent component, View view, Object[] objArr) {
        super(component, view, 1, (ToggleButton) objArr[2], (ToggleButton) objArr[1], (Toolbar) objArr[3]);
        this.mDirtyFlags = -1;
        this.toggleLeft.setTag(null);
        this.toggleRight.setTag(null);
        this.mboundView0 = (CoordinatorLayout) objArr[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        // Replaces the -1 set above with the full-refresh bit 4 and schedules the first bind.
        invalidateAll();
    }

    @Override // app.ui.binding.ToggleButtonsBinding
    public void setToggleModel(CloudFileViewModel cloudFileViewModel) {
        this.toggleModel = cloudFileViewModel;
        synchronized (this) {
            // Bit 2 forces the tab LiveData to be looked up again on the new model.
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
            // Assigned so that bit 4 alone marks a full refresh, which the mask 7 in
            // executeBindings picks up.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        // Local field 0 only ever holds the tab MutableLiveData registered in executeBindings,
        // which is why the cast holds.
        return handleDataChange((MutableLiveData) object, fieldId);
    }

    public final boolean handleDataChange(MutableLiveData<Integer> liveData, int fieldId) {
        // fieldId 0 is the whole-value change that LiveData reports; it sets bit 1 and asks for a
        // rebind.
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
        CloudFileViewModel cloudFileViewModel = this.toggleModel;
        long changedFlags = flags & 7;
        boolean leftChecked = false;
        boolean rightChecked;
        if (changedFlags != 0) {
            MutableLiveData<Integer> selectedIndex = cloudFileViewModel != null ? cloudFileViewModel.getTab() : null;
            // Registering again on each pass moves the observer onto the current model's tab, or
            // drops it when the model is null.
            updateLiveDataRegistration(0, selectedIndex);
            // For example, tab 0 makes rightChecked true and leaves leftChecked false, tab 1 makes
            // only leftChecked true, and 2 makes neither true.
            int tabIndex = BoxingUtils.unboxInt(selectedIndex != null ? selectedIndex.getValue() : null);
            rightChecked = tabIndex == 0;
            if (tabIndex == 1) {
                leftChecked = true;
            }
        } else {
            // When no dirty bits are set, the block below is skipped, so this default never
            // reaches the buttons.
            rightChecked = false;
        }
        if (changedFlags != 0) {
            // Both buttons are always written together, so a tab change can never leave a stale
            // check on the other button.
            CompoundButtonBindingAdapter.setChecked(this.toggleLeft, leftChecked);
            CompoundButtonBindingAdapter.setChecked(this.toggleRight, rightChecked);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 2) {
            setToggleModel((CloudFileViewModel) variable);
            return true;
        }
        return false;
    }
}
