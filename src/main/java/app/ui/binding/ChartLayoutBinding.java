/*
 * Binds a chart screen's header texts and full-screen controls to the MainViewModel held in the
 * inherited viewModel field. Setting the view model, or a change in any of five observed LiveData
 * values, ORs a bit into dirtyFlags and requests a rebind. executeBindings then copies and clears
 * those bits, re-reads only the LiveData whose bits are set, and writes only the matching views.
 * Four strings become labelled texts, and the running flag picks the full-screen icon and hides or
 * shows the signal text and the sub-tab pager. Bits 0x1 to 0x10 belong to the five LiveData, 0x20
 * to the view model and 0x40 to invalidateAll.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import app.util.BoxingUtils;
import app.util.DisplayUtils;

import com.velsalor.otdrassistant.R;
import com.velsalor.otdrassistant.customizedView.helloCharts.LineMarkerChartView;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

public class ChartLayoutBinding extends ChartActivityBinding  {

    public static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Gives fixed slots in the bindings array to two views: chart_layout goes to slot 8 and chart
     * to slot 9. Slots 0 to 7 are found by mapBindings without this map.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.chart_layout, 8);
        viewIdMap.put(R.id.chart, 9);
    }
    // views
    public final ConstraintLayout rootLayout;

    public ChartLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The array length 10 covers slots 0 to 9, which is the highest index the three-argument
        // constructor reads.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includes, viewIdMap));
    }
    public ChartLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the count of locally observed fields. It matches registration ids 0 to 4 used
        // in executeBindings and routed in onFieldChange.
        super(bindingComponent, root, 5
            , (LineMarkerChartView) bindings[9]
            , (ConstraintLayout) bindings[8]
            , (TextView) bindings[2]
            , (ImageButton) bindings[6]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            , (ConstraintLayout) bindings[1]
            , (ViewPager) bindings[7]
            , (TextView) bindings[4]
            );
        // Each bound view has its tag cleared once it has been looked up, and setRootTag then
        // links the root view to this binding.
        this.fileNameText.setTag(null);
        this.fullScreenButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.pulseWidthText.setTag(null);
        this.rangeText.setTag(null);
        this.signalText.setTag(null);
        this.subtab.setTag(null);
        this.wavelengthText.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first pass, so the views are filled before any
        // LiveData changes.
        invalidateAll();
    }

    @Override
    public void setViewModel(MainViewModel viewModel) {
        // The field is written before the dirty bit is set, so a pass started by this bit reads
        // the new view model. Bit 0x20 is inside every per-value mask (0x61, 0x62, 0x64, 0x68 and
        // 0x70), so all five LiveData are fetched and registered again.
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        // Property id 2 is the same id that setVariable accepts for the view model.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // The flags are copied and zeroed under the lock. A change that arrives while views are
        // being written therefore sets fresh bits and is handled by the next pass instead of being
        // lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        MainViewModel viewModel = this.viewModel;
        String rangeString;
        String wavelengthString;
        String fileNameString;
        String pulseWidthString;
        int fullScreenVisibility;
        boolean fullScreen;

        // 0x7f is the union of every bit this class sets. The defaults from the else branch are
        // never written to a view, because each write below checks the same mask as the
        // computation of its value.
        if ((dirtyFlags & 0x7fL) != 0L) {
            // Example: a new file comment sets only 0x1. Since 0x1 & 0x61 is non-zero this block
            // runs, while 0x1 & 0x62 is zero and the date block is skipped. Registering under id 0
            // points the observer at the current LiveData.
            if ((dirtyFlags & 0x61L) != 0L) {
                LiveData<String> viewModelFileComment = viewModel != null ? viewModel.getFileComment() : null;
                updateLiveDataRegistration(0, viewModelFileComment);
                String viewModelFileCommentValue = viewModelFileComment != null ? viewModelFileComment.getValue() : null;
                // With no view model or no value, the text becomes the label, a colon and the word
                // null, because Java string concatenation turns a null reference into that text.
                rangeString = this.rangeText.getResources().getString(R.string.range) + ":" + viewModelFileCommentValue;
            } else {
                rangeString = null;
            }
            if ((dirtyFlags & 0x62L) != 0L) {
                LiveData<String> viewModelFileDate = viewModel != null ? viewModel.getFileDate() : null;
                updateLiveDataRegistration(1, viewModelFileDate);
                String viewModelFileDateValue = viewModelFileDate != null ? viewModelFileDate.getValue() : null;
                // The file date value fills wavelengthText under the wavelength label. In the same
                // way, the file comment fills rangeText and the file title fills pulseWidthText.
                wavelengthString = this.wavelengthText.getResources().getString(R.string.wavelength) + ":" + viewModelFileDateValue;
            } else {
                wavelengthString = null;
            }
            if ((dirtyFlags & 0x64L) != 0L) {
                LiveData<String> viewModelFileName = viewModel != null ? viewModel.getFileName() : null;
                updateLiveDataRegistration(2, viewModelFileName);
                String viewModelFileNameValue = viewModelFileName != null ? viewModelFileName.getValue() : null;
                fileNameString = this.fileNameText.getResources().getString(R.string.filename) + ":" + viewModelFileNameValue;
            } else {
                fileNameString = null;
            }
            if ((dirtyFlags & 0x68L) != 0L) {
                LiveData<String> viewModelFileTitle = viewModel != null ? viewModel.getFileTitle() : null;
                updateLiveDataRegistration(3, viewModelFileTitle);
                String viewModelFileTitleValue = viewModelFileTitle != null ? viewModelFileTitle.getValue() : null;
                pulseWidthString = this.pulseWidthText.getResources().getString(R.string.pulse_width) + ":" + viewModelFileTitleValue;
            } else {
                pulseWidthString = null;
            }
            // Bits 0x10 (running changed), 0x20 (new view model) and 0x40 (invalidateAll) decide
            // whether the full-screen state is recomputed.
            long fullScreenDirtyFlags = dirtyFlags & 0x70L;
            if (fullScreenDirtyFlags != 0L) {
                LiveData<Boolean> viewModelRunning = viewModel != null ? viewModel.getRunning() : null;
                updateLiveDataRegistration(4, viewModelRunning);
                // The value of the running LiveData is what decides full screen here. unboxBoolean
                // converts the Boolean, which may be null.
                fullScreen = BoxingUtils.unboxBoolean(viewModelRunning != null ? viewModelRunning.getValue() : null);
                if (fullScreenDirtyFlags != 0L) {
                    dirtyFlags |= fullScreen ? 0x100L : 0x80L;
                }
                // hide the side views while in full screen
                if (fullScreen) {
                    fullScreenVisibility = View.GONE;
                } else {
                    fullScreenVisibility = View.VISIBLE;
                }
            } else {
                // When this mask does not match, the default visibility is never applied, because
                // the icon and visibility writes below check the same 0x70 mask.
                fullScreenVisibility = View.VISIBLE;
                fullScreen = false;
            }
        } else {
            fullScreenVisibility = View.VISIBLE;
            wavelengthString = null;
            fileNameString = null;
            pulseWidthString = null;
            rangeString = null;
            fullScreen = false;
        }
        // batch finished

        if ((dirtyFlags & 0x64L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileNameText, fileNameString);
        }
        if ((dirtyFlags & 0x70L) != 0L) {
            // getFullscreenIcon picks the drawable from the flag. signalText and subtab share one
            // visibility value, so they appear or vanish together.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.fullScreenButton, DisplayUtils.getFullscreenIcon(fullScreen));
            this.signalText.setVisibility(fullScreenVisibility);
            this.subtab.setVisibility(fullScreenVisibility);
        }
        if ((dirtyFlags & 0x68L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pulseWidthText, pulseWidthString);
        }
        if ((dirtyFlags & 0x61L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rangeText, rangeString);
        }
        if ((dirtyFlags & 0x62L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wavelengthText, wavelengthString);
        }
    }
    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work whenever any bit is set, which is the case from construction until
        // the first executeBindings.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment replaces any pending bits with 0x40. Because 0x40 is in every
                // mask, the next pass still recomputes and writes every view.
                dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids match the registration ids: 0 comment, 1 date, 2 name, 3 title and 4
        // running. Any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelFileComment((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelFileDate((MutableLiveData<String>) object, fieldId);
            case 2 :
                return onChangeViewModelFileName((MutableLiveData<String>) object, fieldId);
            case 3 :
                return onChangeViewModelFileTitle((MutableLiveData<String>) object, fieldId);
            case 4 :
                return onChangeViewModelRunning((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModelRunning(MutableLiveData<Boolean> viewModelRunning, int fieldId) {
        // Only fieldId 0 counts as a change to the LiveData. It sets bit 0x10, and returning true
        // asks the framework to schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }
    /**
     * Uses the same pattern for the file name: bit 0x4, which is read under mask 0x64.
     */
    public final boolean onChangeViewModelFileName(MutableLiveData<String> viewModelFileName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeViewModelFileComment(MutableLiveData<String> viewModelFileComment, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeViewModelFileTitle(MutableLiveData<String> viewModelFileTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeViewModelFileDate(MutableLiveData<String> viewModelFileDate, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 2 is the view model. Any other id returns false, so the caller sees it as
        // unhandled.
        if (variableId == 2) {
            setViewModel((MainViewModel) variable);
            return true;
        }
        return false;
    }
}
