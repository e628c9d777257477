/*
 * Binds an app bar layout that includes the content_main chart layout. It hides the toolbar while
 * the model's running LiveData is true and passes the MainViewModel down to the included
 * ChartActivityBinding. Model changes, running changes and invalidateAll set dirty bits and
 * request a rebind. executeBindings registers running as observed field 0, forwards the model to
 * the child, sets toolbar visibility and then runs the child's bindings, in that order. Dirty bit
 * 1 means running changed, bit 2 means a new model and bit 4 means a full refresh.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.velsalor.otdrassistant.R;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

import app.util.BoxingUtils;

public class ToolbarContentBindingImpl extends ToolbarBinding {
    public static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(5);
    public static final SparseIntArray sViewsWithIds;
    public final CoordinatorLayout coordinatorLayout;
    public final ChartActivityBinding mboundView2;
    public long mDirtyFlags;

    static {
        // Root slot 0 includes content_main as slot 2. The two ids map to slots 3 and 4, which
        // become the ToggleButton arguments, and slot 1 is the Toolbar.
        includes.setIncludes(0, new String[]{"content_main"}, new int[]{2}, new int[]{R.layout.content_main});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131231078, 3);
        sViewsWithIds.put(2131230794, 4);
    }

    public ToolbarContentBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 5, includes, sViewsWithIds));
    }

    public ToolbarContentBindingImpl(DataBindingComponent component, View view, Object[] objArr) {
        super(component, view, 1, (ToggleButton) objArr[4], (ToggleButton) objArr[3], (Toolbar) objArr[1]);
        this.mDirtyFlags = -1;
        this.coordinatorLayout = (CoordinatorLayout) objArr[0];
        this.coordinatorLayout.setTag(null);
        this.mboundView2 = (ChartActivityBinding) objArr[2];
        setContainedBinding(this.mboundView2);
        this.toolbar.setTag(null);
        setRootTag(view);
        // Replaces the -1 set above with the full-refresh bit 4, and also invalidates the child,
        // before the first bind.
        invalidateAll();
    }

    @Override // app.ui.binding.ToolbarBinding
    public void setViewModel(MainViewModel mainViewModel) {
        this.viewModel = mainViewModel;
        synchronized (this) {
            // Bit 2 makes the next pass both read running again and re-forward the model to the
            // child.
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work if either this binding or the included chart binding still has
        // dirty bits.
        return this.mboundView2.hasPendingBindings();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        // Invalidating the child as well makes a full refresh reach its views, not just the
        // toolbar.
        this.mboundView2.invalidateAll();
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return handleDataChange((MutableLiveData) object, fieldId);
    }

    public final boolean handleDataChange(MutableLiveData<Boolean> liveData, int fieldId) {
        // fieldId 0 is the whole-value change that LiveData reports. It sets bit 1, which
        // recomputes toolbar visibility but not the child's model.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child gets the same owner so that its LiveData observers follow this screen's
        // lifecycle.
        this.mboundView2.setLifecycleOwner(lifecycleOwner);
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MainViewModel mainViewModel = this.viewModel;
        long changedFlags = flags & 7;
        boolean isRunning = false;
        if (changedFlags != 0) {
            MutableLiveData<Boolean> running = mainViewModel != null ? mainViewModel.getRunning() : null;
            // Registering again on each pass moves the observer to the current model's running
            // LiveData, or drops it when the model is null.
            updateLiveDataRegistration(0, running);
            boolean runningValue = BoxingUtils.unboxBoolean(running != null ? running.getValue() : null);
            if (changedFlags != 0) {
                flags = runningValue ? flags | 16 : flags | 8;
            }
            if (runningValue) {
                isRunning = true;
            }
        }
        // Mask 6 covers the model bit and the full-refresh bit. A running change alone, which is
        // bit 1, therefore leaves the child's model untouched, while a new model or invalidateAll
        // re-forwards it.
        if ((6 & flags) != 0) {
            this.mboundView2.setViewModel(mainViewModel);
        }
        if ((flags & 7) != 0) {
            // The toolbar hides while running is true.
            this.toolbar.setVisibility(isRunning ? View.GONE : View.VISIBLE);
        }
        // The child runs its pending bindings last, after it has received the current model.
        ViewDataBinding.executeBindingsOn(this.mboundView2);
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
