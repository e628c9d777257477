/*
 * Binds a drawer whose content includes the app_bar_main layout, and hands the MainViewModel down
 * to that included ToolbarBinding. setViewModel and invalidateAll raise bits in mDirtyFlags and
 * request a rebind. executeBindings then reads and clears those bits under the lock and forwards
 * the model if any are set. It then runs the included binding's own pending work. The included
 * binding also shares this binding's invalidation, pending-state checks and lifecycle owner, so
 * the pair updates together.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.navigation.NavigationView;
import com.velsalor.otdrassistant.R;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

public class DrawerBindingImpl extends DrawerBinding {
    public static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(3);
    public static final SparseIntArray sViewsWithIds;
    public final ToolbarBinding mboundView1;
    public long mDirtyFlags;

    static {
        // Root slot 0 includes app_bar_main as bound slot 1, and nav_view is mapped to slot 2.
        // mapBindings fills a three-element array in that slot order.
        includes.setIncludes(0, new String[]{"app_bar_main"}, new int[]{1}, new int[]{R.layout.app_bar_main});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nav_view, 2);
    }

    public DrawerBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, includes, sViewsWithIds));
    }

    public DrawerBindingImpl(DataBindingComponent component, View view, Object[] objArr) {
        super(component, view, 0, (DrawerLayout) objArr[0], (NavigationView) objArr[2]);
        this.mDirtyFlags = -1;
        this.drawerLayout.setTag(null);
        this.mboundView1 = (ToolbarBinding) objArr[1];
        setContainedBinding(this.mboundView1);
        setRootTag(view);
        // invalidateAll replaces the -1 set above with the full-refresh bit 2 and schedules the
        // first bind.
        invalidateAll();
    }

    @Override // app.ui.binding.DrawerBinding
    public void setViewModel(MainViewModel mainViewModel) {
        this.viewModel = mainViewModel;
        synchronized (this) {
            // Bit 1 marks a new model. The notifyPropertyChanged call uses the same variable id 2
            // that setVariable accepts.
            this.mDirtyFlags |= 1;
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
        // Reports pending work if either this binding or the included toolbar binding still has
        // dirty bits.
        return this.mboundView1.hasPendingBindings();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because bit 2 alone makes executeBindings re-forward the
            // model through its mask 3.
            this.mDirtyFlags = 2;
        }
        this.mboundView1.invalidateAll();
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false because this binding observes no fields; the base constructor was
        // given a field count of 0.
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner so that its LiveData observers follow this
        // screen's lifecycle.
        this.mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.mDirtyFlags;
            // Flags are read and cleared in one locked step. A change that arrives later in this
            // method therefore sets fresh bits and triggers another pass instead of being lost.
            this.mDirtyFlags = 0;
        }
        MainViewModel mainViewModel = this.viewModel;
        // Mask 3 covers both the model bit and the full-refresh bit, so a refresh also re-forwards
        // the current model, even when it is null.
        if ((flags & 3) != 0) {
            this.mboundView1.setViewModel(mainViewModel);
        }
        // Runs the included binding now so that its views update in the same pass.
        ViewDataBinding.executeBindingsOn(this.mboundView1);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 2 is the viewModel variable. Any other id is ignored, and false reports it as
        // unhandled.
        if (variableId == 2) {
            setViewModel((MainViewModel) variable);
            return true;
        }
        return false;
    }
}
