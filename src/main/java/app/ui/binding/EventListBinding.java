/*
 * Binds a MainViewModel to an event-list panel made of a RecyclerView of event items and five
 * ParameterViews, each fed a current value, an option list and a shared setter. Changes reach the
 * binding in two ways: through setViewModel, or through onFieldChange from the eleven LiveData it
 * registers. Each change sets a bit in dirtyFlags and leads to a rebind. executeBindings takes and
 * clears those bits under the lock. It re-fetches and re-registers only the LiveData whose own
 * bit, view-model bit or invalidate bit is set, then pushes their current values into the matching
 * views.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.velsalor.otdrassistant.R;
import com.velsalor.otdrassistant.customizedView.MeasureView;
import com.velsalor.otdrassistant.customizedView.ParameterView;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

import java.util.List;

import app.adapter.RecyclerViewBindings;
import app.binding.ParameterBindingsKt;
import app.melmemex.measure.EventItem;
import app.melmemex.measure.MeasureMode;
import app.melmemex.measure.MeasureTime;
import app.melmemex.measure.MeasureUnit;
import app.melmemex.measure.PulseWidth;
import app.melmemex.measure.Range;
import app.melmemex.measure.Wavelength;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventListBinding extends ParameterPanelBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to binding slots 7 to 18, for views that carry no binding tag; mapBindings
     * fills those slots by id.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.event_list_layout, 7);
        sViewsWithIds.put(R.id.head_Layout, 8);
        sViewsWithIds.put(R.id.num_textView, 9);
        sViewsWithIds.put(R.id.type_frame, 10);
        sViewsWithIds.put(R.id.dist_textView, 11);
        sViewsWithIds.put(R.id.loss_textView, 12);
        sViewsWithIds.put(R.id.ref_textView, 13);
        sViewsWithIds.put(R.id.attn_textView, 14);
        sViewsWithIds.put(R.id.c_loss_textView, 15);
        sViewsWithIds.put(R.id.iolm_layout, 16);
        sViewsWithIds.put(R.id.summary_layout, 17);
        sViewsWithIds.put(R.id.measure_view, 18);
    }

    public final LinearLayout rootLayout;
    /**
     * Bits 1 through 1024 each mark one local LiveData field, as 1 << id for ids 0 to 10. Bit 2048
     * marks a new view model and 4096 a full invalidation, and 8191 covers all thirteen bits. The
     * start value -1 sets every bit, so the panel reports pending bindings until its first pass.
     * Every access in this class happens inside synchronized (this).
     */
    public long dirtyFlags = -1L;

    /**
     * mapBindings walks the view tree into a 19-slot array. Slots 0 to 6 come from the layout's
     * binding tags, and slots 7 to 18 come from the ids in sViewsWithIds.
     */
    public EventListBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 19, sIncludes, sViewsWithIds));
    }

    /**
     * The local field count of 11 gives one slot per LiveData registration id, 0 to 10. Tags are
     * cleared on the seven views that were found by tag: the root, the RecyclerView and the five
     * ParameterViews. invalidateAll then schedules the first bind.
     */
    public EventListBinding(
            DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 11, (TextView) bindings[14], (ConstraintLayout) bindings[17],
                (TextView) bindings[15], (TextView) bindings[11], (ConstraintLayout) bindings[7], (RecyclerView) bindings[1], (ConstraintLayout) bindings[8], (ConstraintLayout) bindings[16],
                (TextView) bindings[12], (ParameterView) bindings[2], (ParameterView) bindings[6], (MeasureView) bindings[18], (TextView) bindings[9], (ParameterView) bindings[4], (ParameterView) bindings[5], (TextView) bindings[13], (TextView) bindings[10], (ParameterView) bindings[3]);
        this.recyclerView.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.paramA.setTag(null);
        this.paramB.setTag(null);
        this.paramC.setTag(null);
        this.paramD.setTag(null);
        this.paramE.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * True while any dirty bit is set, including the -1 start value before the first pass.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flags are replaced with 4096 rather than ORed. Every mask in executeBindings includes
     * 4096, so the next pass reloads all view-model data, and any field bits dropped here are
     * covered by it.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 4096L;
        }
        requestRebind();
    }

    /**
     * Runs when a LiveData registered under localFieldId changes, and routes that id to the
     * handler that sets its dirty bit. A true result makes the framework request a rebind; ids
     * outside 0 to 10 return false.
     */
    @Override
    public boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onAttnListChanged((MutableLiveData<List<MeasureUnit>>) object, fieldId);
            case 1:
                return onLengthListChanged((MutableLiveData<List<MeasureUnit>>) object, fieldId);
            case 2:
                return onRefSummaryChanged((MutableLiveData<Range>) object, fieldId);
            case 3:
                return onLengthSummaryChanged((MutableLiveData<MeasureTime>) object, fieldId);
            case 4:
                return onEventSummaryChanged((MutableLiveData<MeasureMode>) object, fieldId);
            case 5:
                return onIolmSummaryChanged((MutableLiveData<Wavelength>) object, fieldId);
            case 6:
                return onIolmListChanged((MutableLiveData<List<MeasureUnit>>) object, fieldId);
            case 7:
                return onAttnSummaryChanged((MutableLiveData<PulseWidth>) object, fieldId);
            case 8:
                return onEventListChanged((MutableLiveData<List<EventItem>>) object, fieldId);
            case 9:
                return onRefListChanged((MutableLiveData<List<MeasureUnit>>) object, fieldId);
            case 10:
                return onMeasureListChanged((MutableLiveData<List<MeasureUnit>>) object, fieldId);
        }
        return false;
    }

    /**
     * Sets bit 1 for local field 0, which executeBindings registers to the view model's
     * measure-time options. Only fieldId 0, the whole-object change, counts; any other field id
     * returns false and marks nothing.
     */
    public final boolean onAttnListChanged(MutableLiveData<List<MeasureUnit>> AttnList, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 2 belongs to local field 1, the measure-mode options list.
     */
    public final boolean onLengthListChanged(MutableLiveData<List<MeasureUnit>> lengthList, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 4 belongs to local field 2, the range value.
     */
    public final boolean onRefSummaryChanged(MutableLiveData<Range> lengthSummary, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 8 belongs to local field 3, the measure-time value.
     */
    public final boolean onLengthSummaryChanged(MutableLiveData<MeasureTime> lengthSummary, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 16 belongs to local field 4, the measure-mode value, which also drives whether paramC
     * and paramD are enabled.
     */
    public final boolean onEventSummaryChanged(MutableLiveData<MeasureMode> eventSummary, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 32 belongs to local field 5, the wavelength value.
     */
    public final boolean onIolmSummaryChanged(MutableLiveData<Wavelength> iolmSummary, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 32L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 64 belongs to local field 6, the range options list.
     */
    public final boolean onIolmListChanged(MutableLiveData<List<MeasureUnit>> iolmList, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 64L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 128 belongs to local field 7, the pulse-width value.
     */
    public final boolean onAttnSummaryChanged(MutableLiveData<PulseWidth> AttnSummary, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 128L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 256 belongs to local field 8, the event list shown in the RecyclerView.
     */
    public final boolean onEventListChanged(MutableLiveData<List<EventItem>> eventList, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 256L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 512 belongs to local field 9, the pulse-width options list.
     */
    public final boolean onRefListChanged(MutableLiveData<List<MeasureUnit>> RefList, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 512L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 1024 belongs to local field 10, the wavelength options list.
     */
    public final boolean onMeasureListChanged(MutableLiveData<List<MeasureUnit>> MeasureList, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1024L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 2048 is part of every mask in executeBindings. A new view model, or null, therefore
     * makes the next pass re-fetch and re-register all eleven LiveData and redraw every view.
     * notifyPropertyChanged uses id 2, the same id that setVariable accepts.
     */
    @Override
    public void setViewModel(MainViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 2048L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        // The flags are copied and cleared under the lock, so a LiveData change that arrives
        // during this pass sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MainViewModel viewModel = this.mViewModel;
        LiveData<List<MeasureUnit>> measureTimeOptions = null;
        List<EventItem> eventListGetValue = null;
        LiveData<MeasureMode> measureMode = null;
        List<MeasureUnit> pulseWidthOptionsGetValue = null;
        LiveData<List<MeasureUnit>> measureModeOptions = null;
        LiveData<Wavelength> wavelength = null;
        MeasureTime measureTimeGetValue = null;
        LiveData<PulseWidth> pulseWidth = null;
        LiveData<List<MeasureUnit>> wavelengthOptions = null;
        LiveData<List<MeasureUnit>> rangeOptions = null;
        LiveData<List<MeasureUnit>> pulseWidthOptions = null;
        List<MeasureUnit> measureModeOptionsGetValue = null;
        LiveData<Range> range = null;
        List<MeasureUnit> rangeOptionsGetValue = null;
        LiveData<MeasureTime> measureTime = null;
        LiveData<List<EventItem>> eventList = null;
        List<MeasureUnit> wavelengthOptionsGetValue = null;
        PulseWidth pulseWidthGetValue = null;
        Wavelength wavelengthGetValue = null;
        List<MeasureUnit> measureTimeOptionsGetValue = null;
        MeasureMode measureModeGetValue = null;
        Range rangeGetValue = null;
        Function1<MeasureUnit, Unit> viewModelparamSetter = null;
        // Each block below tests 6144 (view model plus invalidate) together with its own field
        // bit. For example, 6145 = 4096 + 2048 + 1 for local field 0, and 7168 = 4096 + 2048 +
        // 1024 for field 10.
        if ((dirtyFlags & 8191) != 0) {
            // The setter comes from the view model alone, not from any LiveData, so only bits 2048
            // and 4096 reload it.
            if ((dirtyFlags & 6144) != 0) {
                if (viewModel != null) {
                    viewModelparamSetter = viewModel.getParamSetter();
                }
            }
            if ((dirtyFlags & 6145) != 0) {
                if (viewModel != null) {
                    measureTimeOptions = viewModel.getMeasureTimeOptions();
                }
                // Registering under id 0 moves the observer from whatever LiveData held that slot
                // before to this one. With a null view model, null is passed, the registration is
                // dropped and the value left null is still pushed to the view below.
                updateLiveDataRegistration(0, measureTimeOptions);
                if (measureTimeOptions != null) {
                    measureTimeOptionsGetValue = measureTimeOptions.getValue();
                }
            }
            if ((dirtyFlags & 6146) != 0) {
                if (viewModel != null) {
                    measureModeOptions = viewModel.getMeasureModeOptions();
                }
                updateLiveDataRegistration(1, measureModeOptions);
                if (measureModeOptions != null) {
                    measureModeOptionsGetValue = measureModeOptions.getValue();
                }
            }
            if ((dirtyFlags & 6148) != 0) {
                if (viewModel != null) {
                    range = viewModel.getRange();
                }
                updateLiveDataRegistration(2, range);
                if (range != null) {
                    rangeGetValue = range.getValue();
                }
            }
            if ((dirtyFlags & 6152) != 0) {
                if (viewModel != null) {
                    measureTime = viewModel.getMeasureTime();
                }
                updateLiveDataRegistration(3, measureTime);
                if (measureTime != null) {
                    measureTimeGetValue = measureTime.getValue();
                }
            }
            if ((dirtyFlags & 6160) != 0) {
                if (viewModel != null) {
                    measureMode = viewModel.getMeasureMode();
                }
                updateLiveDataRegistration(4, measureMode);
                if (measureMode != null) {
                    measureModeGetValue = measureMode.getValue();
                }
            }
            if ((dirtyFlags & 6176) != 0) {
                if (viewModel != null) {
                    wavelength = viewModel.getWavelength();
                }
                updateLiveDataRegistration(5, wavelength);
                if (wavelength != null) {
                    wavelengthGetValue = wavelength.getValue();
                }
            }
            if ((dirtyFlags & 6208) != 0) {
                if (viewModel != null) {
                    rangeOptions = viewModel.getRangeOptions();
                }
                updateLiveDataRegistration(6, rangeOptions);
                if (rangeOptions != null) {
                    rangeOptionsGetValue = rangeOptions.getValue();
                }
            }
            if ((dirtyFlags & 6272) != 0) {
                if (viewModel != null) {
                    pulseWidth = viewModel.getPulseWidth();
                }
                updateLiveDataRegistration(7, pulseWidth);
                if (pulseWidth != null) {
                    pulseWidthGetValue = pulseWidth.getValue();
                }
            }
            if ((dirtyFlags & 6400) != 0) {
                if (viewModel != null) {
                    eventList = viewModel.getEventList();
                }
                updateLiveDataRegistration(8, eventList);
                if (eventList != null) {
                    eventListGetValue = eventList.getValue();
                }
            }
            if ((dirtyFlags & 6656) != 0) {
                if (viewModel != null) {
                    pulseWidthOptions = viewModel.getPulseWidthOptions();
                }
                updateLiveDataRegistration(9, pulseWidthOptions);
                if (pulseWidthOptions != null) {
                    pulseWidthOptionsGetValue = pulseWidthOptions.getValue();
                }
            }
            if ((dirtyFlags & 7168) != 0) {
                if (viewModel != null) {
                    wavelengthOptions = viewModel.getWavelengthOptions();
                }
                updateLiveDataRegistration(10, wavelengthOptions);
                if (wavelengthOptions != null) {
                    wavelengthOptionsGetValue = wavelengthOptions.getValue();
                }
            }
        }
        // Each view update repeats its source's mask. A view is touched only when its own
        // LiveData, the view model or a full invalidation changed.
        if ((dirtyFlags & 6400) != 0) {
            RecyclerViewBindings.bindItems(this.recyclerView, eventListGetValue);
        }
        if ((dirtyFlags & 6144) != 0) {
            ParameterBindingsKt.bindParamChecked(this.paramA, viewModelparamSetter);
            ParameterBindingsKt.bindParamChecked(this.paramB, viewModelparamSetter);
            ParameterBindingsKt.bindParamChecked(this.paramC, viewModelparamSetter);
            ParameterBindingsKt.bindParamChecked(this.paramD, viewModelparamSetter);
            ParameterBindingsKt.bindParamChecked(this.paramE, viewModelparamSetter);
        }
        // The measure-mode value sets paramA's value and the enabled state of paramC and paramD,
        // so all three refresh on bit 16.
        if ((dirtyFlags & 6160) != 0) {
            ParameterBindingsKt.bindParamValue(this.paramA, measureModeGetValue);
            ParameterBindingsKt.bindEnabled(this.paramC, measureModeGetValue);
            ParameterBindingsKt.bindEnabled(this.paramD, measureModeGetValue);
        }
        if ((dirtyFlags & 6146) != 0) {
            this.paramA.setParams(measureModeOptionsGetValue);
        }
        if ((dirtyFlags & 6152) != 0) {
            ParameterBindingsKt.bindParamValue(this.paramB, measureTimeGetValue);
        }
        if ((dirtyFlags & 6145) != 0) {
            this.paramB.setParams(measureTimeOptionsGetValue);
        }
        if ((dirtyFlags & 6272) != 0) {
            ParameterBindingsKt.bindParamValue(this.paramC, pulseWidthGetValue);
        }
        if ((dirtyFlags & 6656) != 0) {
            this.paramC.setParams(pulseWidthOptionsGetValue);
        }
        if ((dirtyFlags & 6148) != 0) {
            ParameterBindingsKt.bindParamValue(this.paramD, rangeGetValue);
        }
        if ((dirtyFlags & 6208) != 0) {
            this.paramD.setParams(rangeOptionsGetValue);
        }
        if ((dirtyFlags & 6176) != 0) {
            ParameterBindingsKt.bindParamValue(this.paramE, wavelengthGetValue);
        }
        if ((dirtyFlags & 7168) != 0) {
            this.paramE.setParams(wavelengthOptionsGetValue);
        }
    }

    /**
     * Accepts only variable id 2, the view model. Any other id returns false so the caller knows
     * this binding does not own it.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 2) {
            setViewModel((MainViewModel) variable);
            return true;
        }
        return false;
    }
}
