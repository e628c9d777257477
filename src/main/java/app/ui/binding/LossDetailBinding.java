/*
 * Binds a loss-detail panel to a MainViewModel: three cursor readouts, an analysis-ready toggle,
 * and four included group layouts that receive the same view model. Changes to the view model, to
 * four observed LiveData or a call to invalidateAll set bits in dirtyFlags. executeBindings clears
 * the bits in one locked step, fetches again only the LiveData whose bits are set, writes the
 * matching views, and then flushes each included group's own pending bindings. The toggle is
 * two-way: checkListener pushes the user's choice into analysisReady, whose observer then sets bit
 * 0x80 so the toggle is rebound from the stored value. hasPendingBindings and invalidateAll reach
 * into the four groups as well as this binding.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.util.BoxingUtils;
import app.util.DisplayUtils;

import com.velsalor.otdrassistant.R;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

/**
 * Dirty bits: 0x1 attn group, 0x2 loss group, 0x4 cursor loss, 0x8 refl group, 0x10 cursor
 * attenuation, 0x20 cursor distance, 0x40 orl group, 0x80 analysis ready, 0x100 view model and 0x200
 * invalidate-all.
 */
public class LossDetailBinding extends LossGroupsBinding  {

    // Included layouts
    public static final ViewDataBinding.IncludedLayouts includes;
    // Included View Ids
    public static final SparseIntArray viewIdMap;


    static {
        // The IncludedLayouts size 25 equals the length of the bindings array. The four included
        // layouts go into slots 6 to 9 under the container at slot 5, in the order loss, refl,
        // orl, attn.
        includes = new ViewDataBinding.IncludedLayouts(25);
        includes.setIncludes(5
            , new String[] {"view_loss_group", "view_refl_group", "view_orl_group", "view_attn_group"}
            , new int[] {6, 7, 8, 9}
            , new int[] {R.layout.view_loss_group, R.layout.view_refl_group, R.layout.view_orl_group, R.layout.view_attn_group});
        // Slots 10 to 24 hold views found by id. Slot 24 uses the platform tab-strip id
        // android.R.id.tabs rather than an app id.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.center_button, 10);
        viewIdMap.put(R.id.repos_button, 11);
        viewIdMap.put(R.id.switch_marker_button, 12);
        viewIdMap.put(R.id.move_right_imageButton, 13);
        viewIdMap.put(R.id.move_left_imageButton, 14);
        viewIdMap.put(R.id.title_layout, 15);
        viewIdMap.put(R.id.textView2, 16);
        viewIdMap.put(R.id.kmLayout, 17);
        viewIdMap.put(R.id.textView4, 18);
        viewIdMap.put(R.id.dBLayout, 19);
        viewIdMap.put(R.id.textView8, 20);
        viewIdMap.put(R.id.dB_p_kmLayout, 21);
        viewIdMap.put(R.id.textView7, 22);
        viewIdMap.put(R.id.tabHost, 23);
        viewIdMap.put(android.R.id.tabs, 24);
    }
    // listeners
    // writes the toggle state back to the view model
    public androidx.databinding.InverseBindingListener checkListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = toggleButton.isChecked();
            // Reads mViewModel once into a local, so the null check and the later use see the same
            // reference.
            MainViewModel viewModel = mViewModel;
            if (viewModel != null) {
                MutableLiveData<Boolean> viewModelAnalysisReady = viewModel.getAnalysisReady();
                if (viewModelAnalysisReady != null) {
                    viewModelAnalysisReady.setValue(BoxingUtils.boxBoolean(isChecked));
                }
            }
        }
    };

    public LossDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Length 25 covers slots 0 to 24, the highest being the tab widget at slot 24.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 25, includes, viewIdMap));
    }
    public LossDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are eight local fields: ids 0, 1, 3 and 6 go to the four group handlers, and ids
        // 2, 4, 5 and 7 are the LiveData registered in executeBindings. The slots are cast to the
        // parameter types of the LossGroupsBinding constructor, which stores only some of them.
        super(bindingComponent, root, 8
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (ViewModelBinding) bindings[9]
            , (ConstraintLayout) bindings[0]
            , (Button) bindings[10]
            , (LinearLayout) bindings[19]
            , (LinearLayout) bindings[21]
            , (ToggleButton) bindings[1]
            , (LinearLayout) bindings[17]
            , (AttenuationBindingBase) bindings[6]
            , (ImageButton) bindings[14]
            , (ImageButton) bindings[13]
            , (ReflectanceBindingBase) bindings[8]
            , (TextViewsBinding) bindings[7]
            , (Button) bindings[11]
            , (Button) bindings[12]
            , (TabHost) bindings[23]
            , (FrameLayout) bindings[5]
            , (TabWidget) bindings[24]
            , (TextView) bindings[16]
            , (TextView) bindings[18]
            , (TextView) bindings[22]
            , (TextView) bindings[20]
            , (ConstraintLayout) bindings[15]
            );
        // Only the six views that this class writes to, or whose tags it manages, have their tags
        // cleared here.
        this.attnText.setTag(null);
        this.lossText.setTag(null);
        this.orlText.setTag(null);
        this.cableLayout.setTag(null);
        this.toggleButton.setTag(null);
        this.tabsContainer.setTag(null);
        setRootTag(root);
        // Sets the invalidate bit and requests the first pass, which also invalidates the four
        // included groups.
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // The same owner is passed to each included group, so the groups' LiveData observers
        // follow the host's lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        this.viewReflGroup.setLifecycleOwner(lifecycleOwner);
        this.viewAttnGroup.setLifecycleOwner(lifecycleOwner);
        this.viewOrlGroup.setLifecycleOwner(lifecycleOwner);
        this.viewLossGroup.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public void setViewModel(MainViewModel viewModel) {
        // Bit 0x100 is in every value mask (0x304, 0x310, 0x320 and 0x380) and in 0x300. After a
        // swap, every LiveData is registered against the new model and each included group
        // receives the model too.
        this.mViewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Copying and clearing under the lock keeps a change that arrives during the view writes
        // for the next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        MainViewModel viewModel = mViewModel;
        Double viewModelCursorLossGetValue;
        Double viewModelCursorAttenuationGetValue;
        Double viewModelCursorDistanceGetValue;
        boolean analysisReady;

        // 0x3b4 is 0x200 | 0x100 | 0x80 | 0x20 | 0x10 | 0x4, every bit that feeds a value computed
        // here. The group bits 0x1, 0x2, 0x8 and 0x40 are not in it and are in no write mask
        // either, so a group change leads only to the executeBindingsOn calls at the end.
        if ((dirtyFlags & 0x3b4L) != 0L) {
            // Example: a cursor loss change sets 0x4. 0x4 & 0x304 is non-zero, so this block
            // fetches cursorLoss again, while 0x4 & 0x310 and 0x4 & 0x320 are zero, so the other
            // two readouts keep their current text.
            if ((dirtyFlags & 0x304L) != 0L) {
                LiveData<Double> viewModelCursorLoss = viewModel != null ? viewModel.getCursorLoss() : null;
                updateLiveDataRegistration(2, viewModelCursorLoss);
                if (viewModelCursorLoss != null) {
                    viewModelCursorLossGetValue = viewModelCursorLoss.getValue();
                } else {
                    viewModelCursorLossGetValue = null;
                }
            } else {
                viewModelCursorLossGetValue = null;
            }
            if ((dirtyFlags & 0x310L) != 0L) {
                LiveData<Double> viewModelCursorAttenuation = viewModel != null ? viewModel.getCursorAttenuation() : null;
                updateLiveDataRegistration(4, viewModelCursorAttenuation);
                if (viewModelCursorAttenuation != null) {
                    viewModelCursorAttenuationGetValue = viewModelCursorAttenuation.getValue();
                } else {
                    viewModelCursorAttenuationGetValue = null;
                }
            } else {
                viewModelCursorAttenuationGetValue = null;
            }
            if ((dirtyFlags & 0x320L) != 0L) {
                LiveData<Double> viewModelCursorDistance = viewModel != null ? viewModel.getCursorDistance() : null;
                updateLiveDataRegistration(5, viewModelCursorDistance);
                if (viewModelCursorDistance != null) {
                    viewModelCursorDistanceGetValue = viewModelCursorDistance.getValue();
                } else {
                    viewModelCursorDistanceGetValue = null;
                }
            } else {
                viewModelCursorDistanceGetValue = null;
            }
            if ((dirtyFlags & 0x380L) != 0L) {
                LiveData<Boolean> viewModelAnalysisReady = viewModel != null ? viewModel.getAnalysisReady() : null;
                updateLiveDataRegistration(7, viewModelAnalysisReady);
                // unboxBoolean turns the LiveData value, which may be null, into the primitive
                // that the toggle adapter takes.
                analysisReady = BoxingUtils.unboxBoolean(viewModelAnalysisReady != null ? viewModelAnalysisReady.getValue() : null);
            } else {
                analysisReady = false;
            }
        } else {
            viewModelCursorAttenuationGetValue = null;
            viewModelCursorLossGetValue = null;
            viewModelCursorDistanceGetValue = null;
            analysisReady = false;
        }
        // batch finished

        if ((dirtyFlags & 0x310L) != 0L) {
            // Cursor attenuation fills attnText, cursor distance fills lossText and cursor loss
            // fills orlText. safeUnbox turns a null Double into 0.0, so a missing value is shown
            // as formatDouble of zero.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.attnText, DisplayUtils.formatDouble(safeUnbox(viewModelCursorAttenuationGetValue)));
        }
        if ((dirtyFlags & 0x320L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lossText, DisplayUtils.formatDouble(safeUnbox(viewModelCursorDistanceGetValue)));
        }
        if ((dirtyFlags & 0x304L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.orlText, DisplayUtils.formatDouble(safeUnbox(viewModelCursorLossGetValue)));
        }
        // Only a view-model swap or invalidateAll matches this mask. The groups therefore get the
        // model once per swap, not on every value change.
        if ((dirtyFlags & 0x300L) != 0L) {
                this.viewLossGroup.setViewModel(viewModel);
                this.viewReflGroup.setViewModel(viewModel);
                this.viewOrlGroup.setViewModel(viewModel);
                this.viewAttnGroup.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x380L) != 0L) {
            // This also runs under 0x80, so the write-back from checkListener comes round here and
            // sets the toggle to the stored value.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.toggleButton, analysisReady);
        }
        // The listener is installed only under the invalidateAll bit, that is, on the first pass
        // after construction and after each later invalidateAll, not on every rebind.
        if ((dirtyFlags & 0x200L) != 0L) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.toggleButton, null
                    , checkListener);
        }
        // Each included group runs its own pending bindings after this binding's writes, so one
        // pass updates the whole panel.
        executeBindingsOn(viewReflGroup);
        executeBindingsOn(viewAttnGroup);
        executeBindingsOn(viewOrlGroup);
        executeBindingsOn(viewLossGroup);
    }
    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work if this binding or any group has something pending. The lock covers
        // only this binding's flags, and the groups are asked outside it.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (viewReflGroup.hasPendingBindings()) {
            return true;
        }
        if (viewAttnGroup.hasPendingBindings()) {
            return true;
        }
        if (viewOrlGroup.hasPendingBindings()) {
            return true;
        }
        if (viewLossGroup.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops other pending bits. 0x200 alone still reaches every
                // guarded write, because each mask includes it. The groups are invalidated before
                // requestRebind, so the pass that flushes them covers all their views.
                dirtyFlags = 0x200L;
        }
        viewReflGroup.invalidateAll();
        viewAttnGroup.invalidateAll();
        viewOrlGroup.invalidateAll();
        viewLossGroup.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each group case casts to that group's binding type, and each LiveData case casts to
        // MutableLiveData of its value type. Unknown ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewAttnGroup((TextViewsBinding) object, fieldId);
            case 1 :
                return onChangeViewLossGroup((ViewModelBinding) object, fieldId);
            case 2 :
                return onChangeViewModelCursorLoss((MutableLiveData<Double>) object, fieldId);
            case 3 :
                return onChangeViewReflGroup((AttenuationBindingBase) object, fieldId);
            case 4 :
                return onChangeViewModelCursorAttenuation((MutableLiveData<Double>) object, fieldId);
            case 5 :
                return onChangeViewModelCursorDistance((MutableLiveData<Double>) object, fieldId);
            case 6 :
                return onChangeViewOrlGroup((ReflectanceBindingBase) object, fieldId);
            case 7 :
                return onChangeViewModelAnalysisReady((MutableLiveData<Boolean>) object, fieldId);
            default :
                return false;
        }
    }
    /**
     * A group change with fieldId 0 sets that group's bit and returns true to request a rebind.
     * Other field ids are ignored.
     */
    public final boolean onChangeViewAttnGroup(TextViewsBinding viewAttnGroup, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeViewLossGroup(ViewModelBinding viewLossGroup, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeViewModelCursorLoss(MutableLiveData<Double> viewModelCursorLoss, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeViewReflGroup(AttenuationBindingBase viewReflGroup, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeViewModelCursorAttenuation(MutableLiveData<Double> viewModelCursorAttenuation, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeViewModelCursorDistance(MutableLiveData<Double> viewModelCursorDistance, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x20L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeViewOrlGroup(ReflectanceBindingBase viewOrlGroup, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x40L;
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x80 is read only under mask 0x380, so only the toggle is fetched and written again.
     */
    public final boolean onChangeViewModelAnalysisReady(MutableLiveData<Boolean> viewModelAnalysisReady, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x80L;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 2 is the same property id that setViewModel announces through notifyPropertyChanged.
        if (variableId == 2) {
            setViewModel((MainViewModel) variable);
            return true;
        }
        return false;
    }
}
