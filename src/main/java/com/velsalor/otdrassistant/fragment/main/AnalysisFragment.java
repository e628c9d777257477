/*
 * Shows the trace analysis controls and computes section measurements from the trace held by
 * MainActivity's shared SorDeliver. Button taps and held presses write marker and move requests
 * into the activity-scoped MainViewModel. While a move button is held, a Timer keeps posting the
 * direction until the button is released or the view is destroyed. When the view model's marker
 * positions change, AnalysisObserver starts a RecalcTask on a worker thread. That task calls the
 * static bridges here: the update methods fit lines over index ranges of the distance and dB lists
 * and leave their results in fields, which RecalcTask reads back and posts. onActivityCreated must
 * run before any listener or observer fires, because all of them read viewModel.
 */
package com.velsalor.otdrassistant.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.util2.NumberFormatter;
import app.ui.binding.LossGroupsBinding;

import com.velridor.sorlibinternal.SorDeliver;
import com.velsalor.otdrassistant.MainActivity;
import com.velsalor.otdrassistant.R;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class AnalysisFragment extends androidx.fragment.app.Fragment {

    // Estimates the loss over the samples [start, end] from the raw trace levels.
    public final double calculateBackscatterLoss(int start, int end) {
        // A reversed range gives NaN, not an exception. updateTotalAndEventLoss passes the event's
        // iSLI as start and its iELI as end.
        if (start > end) {
            return Double.NaN;
        }
        // Every trace parameter is read from the shared SorDeliver at call time, so the result
        // follows whichever trace is loaded when the call runs; nothing is cached in the fragment.
        double pulseWidth = MainActivity.Companion.getSorDeliver().sr.iPW * Math.pow(10.0d, -9.0d);
        // sample spacing divided by the speed of light in the fibre
        double sampleTime = MainActivity.Companion.getSorDeliver().sr.fDPS / (Math.pow(10.0d, 8.0d) * 2.9979245d / MainActivity.Companion.getSorDeliver().sr.fIOR);
        double backscatterFactor = Math.pow(10.0d, -5.0d) * -7.569d * pulseWidth + 9.196d;
        // Indexes are offset by iIDN into volData; both iIDN + start and iIDN + end must lie
        // inside the array or this throws.
        int startLevel = MainActivity.Companion.getSorDeliver().volData[MainActivity.Companion.getSorDeliver().sr.iIDN + start];
        int offset = 0;
        int lastOffset = end - start;
        double levelSum = 0.0d;
        // Inclusive sum: start = 3 and end = 5 add the three samples at iIDN + 3, 4 and 5.
        if (lastOffset >= 0) {
            while (true) {
                levelSum += MainActivity.Companion.getSorDeliver().volData[MainActivity.Companion.getSorDeliver().sr.iIDN + start + offset];
                if (offset == lastOffset) {
                    break;
                }
                offset++;
            }
        }
        // This guard keeps log10 away from a zero argument: a zero first sample or an all-zero sum
        // returns 0. levelSum is a double, so dividing by the int startLevel is floating-point. A
        // negative product still gives NaN. The last term adds |fBC| - 52.1, so with fBC = -80 and
        // a log argument of exactly 1 the result is 27.9.
        if (startLevel != 0 && levelSum != 0.0d) {
            return -10 * Math.log10(sampleTime * levelSum / startLevel * backscatterFactor) - (52.1d - Math.abs(MainActivity.Companion.getSorDeliver().sr.fBC));
        }
        return 0.0d;
    }

    /**
     * Stores in orlValue a level built from three inputs: the backscatter coefficient for the
     * trace wavelength, the pulse width iPW, and how far the level at eventIndex sits from a
     * straight line fitted to samples start..end.
     */
    public final void updateOrlValue(int start, int end, int eventIndex) {
        // count includes both ends; end < start - 1 makes it negative, and the array allocation
        // below throws.
        int count = end - start + 1;
        double[] distances = new double[count];
        double[] levels = new double[count];
        double[] slope = new double[1];
        double[] intercept = new double[1];
        int waveLength = MainActivity.Companion.getSorDeliver().sr.iWL;
        Double backscatter;
        // Only 1310 and 1550 read a coefficient from the view model; any other wavelength uses 50.
        // If the chosen LiveData holds null, the unboxing below throws, and RecalcTask's catch
        // then skips its remaining steps.
        if (waveLength != 1310) {
            if (waveLength != 1550) {
                backscatter = 50.0d;
            } else {
                backscatter = this.viewModel.getScatterCoefficient1550().getValue();
            }
        } else {
            backscatter = this.viewModel.getScatterCoefficient1310().getValue();
        }
        // With a coefficient of 50 and iPW = 100, value is -50 + 20 - 30 = -60.
        double value = -backscatter + 10 * Math.log10(MainActivity.Companion.getSorDeliver().sr.iPW) - 30;
        List<Double> distanceList = MainActivity.Companion.getSorDeliver().getDistanceList();
        System.arraycopy(CollectionsKt.toDoubleArray(distanceList), start, distances, 0, count);
        List<Double> dbList = MainActivity.Companion.getSorDeliver().getDBList();
        System.arraycopy(CollectionsKt.toDoubleArray(dbList), start, levels, 0, count);
        NumberFormatter.linearFit(distances, levels, slope, intercept);
        double fittedLevel;
        // One sample cannot define a slope, so the measured level at end is used in place of the
        // fit.
        if (count == 1) {
            fittedLevel = MainActivity.Companion.getSorDeliver().getDBList().get(end).doubleValue();
        } else {
            // The fit is evaluated at end * fDPS, a distance built from the sample index and
            // spacing, not at distanceList.get(end).
            fittedLevel = end * MainActivity.Companion.getSorDeliver().sr.fDPS * slope[0] + intercept[0];
        }
        // This equals value + 2 * (level at eventIndex - fitted level); with value -60 and a level
        // 3 dB above the line, orlValue is -54.
        this.orlValue = -(-value - (MainActivity.Companion.getSorDeliver().getDBList().get(eventIndex).doubleValue() - fittedLevel) * 2);
    }

    // Difference between two straight-line fits, evaluated at the end of the first and the start of the second section.
    public final void updateDistanceDelta(int firstStart, int firstEnd, int secondStart, int secondEnd) {
        int firstCount = firstEnd - firstStart + 1;
        double[] firstDistances = new double[firstCount];
        double[] firstLevels = new double[firstCount];
        double[] firstSlope = new double[1];
        double[] firstIntercept = new double[1];
        List<Double> distanceList = MainActivity.Companion.getSorDeliver().getDistanceList();
        System.arraycopy(CollectionsKt.toDoubleArray(distanceList), firstStart, firstDistances, 0, firstCount);
        List<Double> dbList = MainActivity.Companion.getSorDeliver().getDBList();
        System.arraycopy(CollectionsKt.toDoubleArray(dbList), firstStart, firstLevels, 0, firstCount);
        NumberFormatter.linearFit(firstDistances, firstLevels, firstSlope, firstIntercept);
        // The first line is evaluated at the distance of its own last sample.
        double value = MainActivity.Companion.getSorDeliver().getDistanceList().get(firstEnd).doubleValue() * firstSlope[0] + firstIntercept[0];
        int secondCount = secondEnd - secondStart + 1;
        double[] secondDistances = new double[secondCount];
        double[] secondLevels = new double[secondCount];
        double[] secondSlope = new double[1];
        double[] secondIntercept = new double[1];
        System.arraycopy(CollectionsKt.toDoubleArray(distanceList), secondStart, secondDistances, 0, secondCount);
        System.arraycopy(CollectionsKt.toDoubleArray(dbList), secondStart, secondLevels, 0, secondCount);
        NumberFormatter.linearFit(secondDistances, secondLevels, secondSlope, secondIntercept);
        // The second line is evaluated at the distance of its first sample. If the first line
        // gives -10.2 and the second gives -10.7, distanceDelta is 0.5.
        this.distanceDelta = value - (MainActivity.Companion.getSorDeliver().getDistanceList().get(secondStart).doubleValue() * secondSlope[0] + secondIntercept[0]);
    }

    /**
     * These static bridges are what RecalcTask calls on its worker thread; each one only forwards
     * its arguments to one instance method.
     */
    public static final void computeAttenuation(AnalysisFragment analysisFragment, int start, int end) {
        analysisFragment.updateAttenuation(start, end);
    }

    public static final void computeDistanceDelta(AnalysisFragment analysisFragment, int firstStart, int firstEnd, int secondStart, int secondEnd) {
        analysisFragment.updateDistanceDelta(firstStart, firstEnd, secondStart, secondEnd);
    }

    public static final void computeLossDelta(AnalysisFragment analysisFragment, int start, int end) {
        analysisFragment.updateLossDelta(start, end);
    }

    public static final void computeOrlLoss(AnalysisFragment analysisFragment, int start, int end, int eventIndex) {
        analysisFragment.updateOrlValue(start, end, eventIndex);
    }

    public static final void computeTotalAndEventLoss(AnalysisFragment analysisFragment, int start, int end) {
        analysisFragment.updateTotalAndEventLoss(start, end);
    }

    public static final void postLossMetrics(AnalysisFragment analysisFragment, int start, int end) {
        analysisFragment.postSectionValues(start, end);
    }

    public static final void beginMoveRepeat(AnalysisFragment analysisFragment, int direction) {
        analysisFragment.startMoveTimer(direction);
    }

    /**
     * Lazy map from view id to View, filled by findCachedViewById and cleared in onDestroyView so
     * that no View from a destroyed hierarchy is handed out.
     */
    public HashMap viewCache;

    /**
     * Static readers RecalcTask uses after the matching compute call; each returns its field as it
     * stands, including NaN or a value left from an earlier run.
     */
    public static final double getTotalLoss(AnalysisFragment analysisFragment) {
        return analysisFragment.totalLoss;
    }

    public static final double getDistanceDelta(AnalysisFragment analysisFragment) {
        return analysisFragment.distanceDelta;
    }

    public static final double getSlopeDb(AnalysisFragment analysisFragment) {
        return analysisFragment.slopeDb;
    }

    public static final double getLossDelta(AnalysisFragment analysisFragment) {
        return analysisFragment.lossDelta;
    }

    public static final double getOrlValue(AnalysisFragment analysisFragment) {
        return analysisFragment.orlValue;
    }

    public static final double getEventLoss(AnalysisFragment analysisFragment) {
        return analysisFragment.eventLoss;
    }

    public static final double getAttenuationPerKm(AnalysisFragment analysisFragment) {
        return analysisFragment.attenuationPerKm;
    }

    /**
     * Non-null only between startMoveTimer and stopMoveTimer; a held move button has one timer and
     * one task.
     */
    public Timer moveTimer;
    public TimerTask moveTask;
    /**
     * Results of the update methods, written and then read back within a RecalcTask run; each
     * keeps its last value until a later run overwrites it.
     */
    public double distanceDelta;
    public double lossDelta;
    public double attenuationPerKm;
    public double slopeDb;
    public double orlValue;
    public double eventLoss;
    public double totalLoss;
    /**
     * Activity-scoped view model, assigned in onActivityCreated; every listener and observer
     * dereferences it.
     */
    public MainViewModel viewModel;
    /**
     * Data binding for fragment_analysis, created in onCreateView and given the view model in
     * onActivityCreated.
     */
    public LossGroupsBinding binding;

    /**
     * Single taps: centre and reposition set markerPlacement to 1 and 2, the move buttons set
     * moveDirection to 0 for left and 1 for right, and the marker button advances selectedMarker.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                // center_button
                case 2131230815:
                    getViewModel(AnalysisFragment.this).getMarkerPlacement().setValue(1);
                    return;
                // move_left_imageButton
                case 2131230961:
                    getViewModel(AnalysisFragment.this).getMoveDirection().setValue(0);
                    return;
                // move_right_imageButton
                case 2131230962:
                    getViewModel(AnalysisFragment.this).getMoveDirection().setValue(1);
                    return;
                // repos_button
                case 2131231100:
                    getViewModel(AnalysisFragment.this).getMarkerPlacement().setValue(2);
                    return;
                // switch_marker_button: cycles the selected marker through 1..5
                case 2131231167: {
                    MutableLiveData<Integer> marker = getViewModel(AnalysisFragment.this).getSelectedMarker();
                    Integer current = marker.getValue();
                    if (current == null) {
                        return;
                    }
                    // 3 becomes 4, while 5 or anything above wraps to 1.
                    marker.setValue(current < 5 ? current + 1 : 1);
                    return;
                }
                default:
                    return;
            }
        }
    };

    /**
     * A long press on either move button starts the repeating move for its direction, 0 for left
     * and 1 for right.
     */
    public final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View view) {
            switch (view.getId()) {
                case 2131230961:
                    beginMoveRepeat(AnalysisFragment.this, 0);
                    break;
                case 2131230962:
                    beginMoveRepeat(AnalysisFragment.this, 1);
                    break;
                default:
                    break;
            }
            // Returning false leaves the long press unconsumed, so the button can still deliver a
            // click on release, which sets moveDirection once more.
            return false;
        }
    };

    /**
     * Ends the repeat that the long-click listener started.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // ACTION_UP or ACTION_CANCEL stops the repeat. Returning false lets the button still
            // handle the event for clicks and long presses.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                switch (view.getId()) {
                    case 2131230961:
                    case 2131230962:
                        endMoveRepeat(AnalysisFragment.this);
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Fits a line to samples start..end and stores two values: lossDelta, the fitted change over
     * the span, and slopeDb, the slope negated and scaled by 1000.
     */
    public final void updateLossDelta(int start, int end) {
        int count = end - start + 1;
        double[] distances = new double[count];
        double[] levels = new double[count];
        double[] slope = new double[1];
        double[] intercept = new double[1];
        List<Double> distanceList = MainActivity.Companion.getSorDeliver().getDistanceList();
        System.arraycopy(CollectionsKt.toDoubleArray(distanceList), start, distances, 0, count);
        List<Double> dbList = MainActivity.Companion.getSorDeliver().getDBList();
        System.arraycopy(CollectionsKt.toDoubleArray(dbList), start, levels, 0, count);
        NumberFormatter.linearFit(distances, levels, slope, intercept);
        // span is start minus end, so with rising distances it is negative. For example, a slope
        // of -0.00035 per distance unit over distances 2000 to 5000 gives span -3000, lossDelta
        // 1.05 and slopeDb 0.35.
        double span = distanceList.get(start).doubleValue() - distanceList.get(end).doubleValue();
        this.lossDelta = span * slope[0];
        this.slopeDb = -slope[0] * 1000.0d;
    }

    /**
     * Stores the level drop from start to end divided by their distance apart over 1000. Levels 20
     * and 18.5 at distances 1000 and 4000 give 1.5 / 3 = 0.5. Equal distances divide a double by
     * zero, which gives infinity or NaN rather than an exception.
     */
    public final void updateAttenuation(int start, int end) {
        SorDeliver deliver = MainActivity.Companion.getSorDeliver();
        double startLevel = deliver.getDBList().get(start).doubleValue();
        double loss = startLevel - deliver.getDBList().get(end).doubleValue();
        double endDistance = deliver.getDistanceList().get(end).doubleValue();
        this.attenuationPerKm = loss / ((endDistance - deliver.getDistanceList().get(start).doubleValue()) / 1000.0d);
    }

    /**
     * Computes the same span length, loss and loss per length as updateAttenuation, but posts them
     * to the cursor LiveData with postValue, which works from the worker thread. Any exception,
     * such as an index outside the lists, is swallowed here, so this step never ends RecalcTask
     * early.
     */
    public final void postSectionValues(int start, int end) {
        try {
            List<Double> distanceList = MainActivity.Companion.getSorDeliver().getDistanceList();
            double length = (distanceList.get(end).doubleValue() - distanceList.get(start).doubleValue()) / 1000.0d;
            List<Double> dbList = MainActivity.Companion.getSorDeliver().getDBList();
            double loss = dbList.get(start).doubleValue() - dbList.get(end).doubleValue();
            double lossPerKm = loss / length;
            this.viewModel.getCursorDistance().postValue(length);
            this.viewModel.getCursorLoss().postValue(loss);
            this.viewModel.getCursorAttenuation().postValue(lossPerKm);
        } catch (Exception ignored) {
        }
    }

    /**
     * totalLoss uses the raw samples over [start, end]. eventLoss is NaN unless iTDN >= 2, the
     * first event with eType 1 is at index 1 or later, and that event has nonzero iELI and iSLI.
     */
    public final void updateTotalAndEventLoss(int start, int end) {
        // totalLoss is set first and unconditionally, so it is updated even when the event part
        // below yields NaN.
        this.totalLoss = calculateBackscatterLoss(start, end);
        double eventLossValue;
        if (MainActivity.Companion.getSorDeliver().sr.iTDN >= 2) {
            byte eventCount = MainActivity.Companion.getSorDeliver().sr.cKEN;
            int eventIndex = 0;
            while (true) {
                // Running off the end resets eventIndex to 0, the same value a match at index 0
                // leaves, so the check below treats both as no event.
                if (eventIndex >= eventCount) {
                    eventIndex = 0;
                    break;
                }
                if (MainActivity.Companion.getSorDeliver().sr.aKE[eventIndex].eType == 1) {
                    break;
                }
                eventIndex++;
            }
            if (eventIndex != 0) {
                // The loss uses the found event's indexes; a zero index counts as unset.
                int endIndex = MainActivity.Companion.getSorDeliver().sr.aKE[eventIndex].iELI;
                int startIndex = MainActivity.Companion.getSorDeliver().sr.aKE[eventIndex].iSLI;
                if (endIndex != 0 && startIndex != 0) {
                    eventLossValue = calculateBackscatterLoss(startIndex, endIndex);
                } else {
                    eventLossValue = Double.NaN;
                }
            } else {
                eventLossValue = Double.NaN;
            }
        } else {
            eventLossValue = Double.NaN;
        }
        this.eventLoss = eventLossValue;
    }

    public static final void endMoveRepeat(AnalysisFragment analysisFragment) {
        analysisFragment.stopMoveTimer();
    }

    /**
     * Registers three observers tied to the view lifecycle, so they stop with the view. Marker
     * positions start a recalculation, the selected marker sets the switch button label, and the
     * analysis tab picks which result group is visible.
     */
    public final void observeViewModel() {
        this.viewModel.getMarkerPositions().observe(getViewLifecycleOwner(), new AnalysisObserver(this));
        this.viewModel.getSelectedMarker().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public final void onChanged(Integer marker) {
                Button button = (Button) AnalysisFragment.this.findCachedViewById(R.id.switch_marker_button);
                String label;
                // Values 1 to 5 map to A, B, AB, a and b; null or any other value shows the none
                // string.
                if (marker != null && marker == 1) {
                    label = "A";
                } else if (marker != null && marker == 2) {
                    label = "B";
                } else if (marker != null && marker == 3) {
                    label = "AB";
                } else if (marker != null && marker == 4) {
                    label = "a";
                } else if (marker != null && marker == 5) {
                    label = "b";
                } else {
                    label = AnalysisFragment.this.getString(R.string.none);
                }
                button.setText(label);
            }
        });
        this.viewModel.getAnalysisTab().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public final void onChanged(Integer tab) {
                // Values outside 0..3 leave visibility unchanged; 0 to 3 match the tab tags mapped
                // in setupViews.
                if (tab == null || tab < 0 || tab > 3) {
                    return;
                }
                int value = tab;
                AnalysisFragment.this.findCachedViewById(R.id.loss_group).setVisibility(value == 0 ? View.VISIBLE : View.GONE);
                AnalysisFragment.this.findCachedViewById(R.id.attn_group).setVisibility(value == 1 ? View.VISIBLE : View.GONE);
                AnalysisFragment.this.findCachedViewById(R.id.refl_group).setVisibility(value == 2 ? View.VISIBLE : View.GONE);
                AnalysisFragment.this.findCachedViewById(R.id.orl_group).setVisibility(value == 3 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Static accessor used by the listeners and by RecalcTask; it returns null before
     * onActivityCreated.
     */
    public static final MainViewModel getViewModel(AnalysisFragment analysisFragment) {
        return analysisFragment.viewModel;
    }

    // Posts the move direction every 500 ms while a move button is held down.
    public final void startMoveTimer(final int direction) {
        // An existing timer and task are reused. A Timer runs its tasks on its own background
        // thread, which is why the task uses postValue rather than setValue.
        Timer timer = this.moveTimer;
        this.moveTimer = timer == null ? new Timer() : timer;
        TimerTask task = this.moveTask;
        this.moveTask = task == null ? new TimerTask() {
            @Override
            public void run() {
                getViewModel(AnalysisFragment.this).getRepeatMoveDirection().postValue(direction);
            }
        } : task;
        Timer scheduledTimer = this.moveTimer;
        if (scheduledTimer != null) {
            // Delay 0 makes the first post happen at once.
            scheduledTimer.schedule(this.moveTask, 0L, 500L);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so both fields are cleared and the next
     * startMoveTimer builds new ones. With no timer running, this only clears the fields.
     */
    public final void stopMoveTimer() {
        Timer timer = this.moveTimer;
        if (timer != null) {
            timer.cancel();
        }
        this.moveTimer = (Timer) null;
        this.moveTask = (TimerTask) null;
    }

    /**
     * Returns null while the fragment has no view. Otherwise each id is looked up once and the
     * result is kept; a stored null is looked up again on the next call, because get returns null
     * for it.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public void clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates through data binding so the layout can bind to the view model that
        // onActivityCreated supplies.
        this.binding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_analysis, viewGroup, false);
        this.binding.setLifecycleOwner(getViewLifecycleOwner());
        return this.binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        FragmentActivity activity = getActivity();
        // Scoped to the activity, so fragments of the same activity share this MainViewModel
        // instance. It must be set before setupViews and observeViewModel, whose callbacks read
        // it.
        this.viewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        this.binding.setViewModel(this.viewModel);
        setupViews();
        observeViewModel();
    }

    public final void setupViews() {
        TabHost host = (TabHost) findCachedViewById(R.id.tabHost);
        // setup() is required before addTab when the TabHost is found by id rather than hosted by
        // a TabActivity.
        host.setup();
        TabHost.TabSpec lossSpec = host.newTabSpec("TabLoss");
        lossSpec.setContent(2131230939);
        lossSpec.setIndicator(host.getResources().getString(R.string.loss));
        host.addTab(lossSpec);
        // Each spec is added to the same host; its tag is the string onTabChanged switches on.
        TabHost.TabSpec attnSpec = ((TabHost) findCachedViewById(R.id.tabHost)).newTabSpec("TabAttn");
        attnSpec.setContent(2131230799);
        attnSpec.setIndicator(host.getResources().getString(R.string.attn));
        host.addTab(attnSpec);
        TabHost.TabSpec reflSpec = ((TabHost) findCachedViewById(R.id.tabHost)).newTabSpec("TabRefl");
        reflSpec.setContent(2131231091);
        reflSpec.setIndicator(host.getResources().getString(R.string.refl));
        host.addTab(reflSpec);
        TabHost.TabSpec orlSpec = ((TabHost) findCachedViewById(R.id.tabHost)).newTabSpec("TabOrl");
        orlSpec.setContent(2131231059);
        orlSpec.setIndicator(host.getResources().getString(R.string.orl));
        host.addTab(orlSpec);
        TabWidget tabWidget = host.getTabWidget();
        int tabCount = tabWidget.getTabCount();
        // Clearing the transformation method shows tab titles as given, dropping any all-caps
        // transform from the style.
        for (int i = 0; i < tabCount; i++) {
            TextView textView = (TextView) tabWidget.getChildTabViewAt(i).findViewById(android.R.id.title);
            textView.setTransformationMethod(null);
        }
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public final void onTabChanged(String tabId) {
                // The tags map to analysisTab 0 loss, 1 attn, 2 refl and 3 orl, the values
                // observeViewModel uses to show one group. Null or an unknown tag changes nothing.
                if (tabId != null) {
                    switch (tabId) {
                        case "TabOrl":
                            getViewModel(AnalysisFragment.this).getAnalysisTab().setValue(3);
                            break;
                        case "TabAttn":
                            getViewModel(AnalysisFragment.this).getAnalysisTab().setValue(1);
                            break;
                        case "TabLoss":
                            getViewModel(AnalysisFragment.this).getAnalysisTab().setValue(0);
                            break;
                        case "TabRefl":
                            getViewModel(AnalysisFragment.this).getAnalysisTab().setValue(2);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // The move buttons need all three listeners: click for a single step, long click to start
        // the repeat, and touch to stop it on release.
        ImageButton leftButton = (ImageButton) findCachedViewById(R.id.move_left_imageButton);
        leftButton.setOnClickListener(this.clickListener);
        leftButton.setOnLongClickListener(this.longClickListener);
        leftButton.setOnTouchListener(this.touchListener);
        ImageButton rightButton = (ImageButton) findCachedViewById(R.id.move_right_imageButton);
        rightButton.setOnClickListener(this.clickListener);
        rightButton.setOnLongClickListener(this.longClickListener);
        rightButton.setOnTouchListener(this.touchListener);
        ((Button) findCachedViewById(R.id.switch_marker_button)).setOnClickListener(this.clickListener);
        ((Button) findCachedViewById(R.id.center_button)).setOnClickListener(this.clickListener);
        ((Button) findCachedViewById(R.id.repos_button)).setOnClickListener(this.clickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A move button held while the view goes away gets no ACTION_UP.
        stopMoveTimer();
        // Drops Views of the destroyed hierarchy so a recreated view is looked up afresh.
        clearFindViewByIdCache();
    }
}
