/*
 * Recalculates the analysis values for one set of four marker indexes off the main thread. run
 * calls the fragment's static bridges in order; except postLossMetrics, each leaves its result in
 * a fragment field. run then reads those fields back through the static getters and posts them to
 * the view model's LiveData. An exception that reaches run is logged with Log.d and ends the run,
 * so later values keep whatever was last posted.
 */
package com.velsalor.otdrassistant.fragment.main;

import android.util.Log;

import java.util.List;

public final class RecalcTask implements Runnable {
    @Override
    public final void run() {
        try {
            AnalysisFragment.computeDistanceDelta(this.observer.fragment , this.firstStart , this.firstEnd , this.secondStart , this.secondEnd);
            // Loss, attenuation, total loss and the cursor values all cover the inner span
            // firstEnd..secondStart. The ORL fit uses firstStart..firstEnd, with secondStart as
            // the event index.
            AnalysisFragment.computeLossDelta(this.observer.fragment , this.firstEnd , this.secondStart);
            AnalysisFragment.computeAttenuation(this.observer.fragment , this.firstEnd , this.secondStart);
            AnalysisFragment.computeOrlLoss(this.observer.fragment , this.firstStart , this.firstEnd , this.secondStart);
            AnalysisFragment.computeTotalAndEventLoss(this.observer.fragment , this.firstEnd , this.secondStart);
            AnalysisFragment.postLossMetrics(this.observer.fragment, this.firstEnd , this.secondStart);
            // Reading the fields right after the compute calls on this same thread picks up the
            // values just stored; postValue then delivers them on the main thread.
            AnalysisFragment.getViewModel(this.observer.fragment).getDistanceDeltaData().postValue(AnalysisFragment.getDistanceDelta(this.observer.fragment));
            AnalysisFragment.getViewModel(this.observer.fragment).getLossDeltaData().postValue(AnalysisFragment.getLossDelta(this.observer.fragment));
            AnalysisFragment.getViewModel(this.observer.fragment).getAttenuationData().postValue(AnalysisFragment.getAttenuationPerKm(this.observer.fragment));
            AnalysisFragment.getViewModel(this.observer.fragment).getSlopeData().postValue(AnalysisFragment.getSlopeDb(this.observer.fragment));
            AnalysisFragment.getViewModel(this.observer.fragment).getOrlData().postValue(AnalysisFragment.getOrlValue(this.observer.fragment));
            AnalysisFragment.getViewModel(this.observer.fragment).getEventLossData().postValue(AnalysisFragment.getEventLoss(this.observer.fragment));
            AnalysisFragment.getViewModel(this.observer.fragment).getTotalLossData().postValue(AnalysisFragment.getTotalLoss(this.observer.fragment));
        } catch (Exception e) {
            Log.d("tag_debug", e.toString());
        }
    }

    public RecalcTask(int firstStart , int firstEnd , int secondStart , int secondEnd , AnalysisObserver observer , List positions) {
        this.firstStart = firstStart;
        this.firstEnd = firstEnd;
        this.secondStart = secondStart;
        this.secondEnd = secondEnd;
        this.observer = observer;
    }

    public final int firstStart;
    public final int firstEnd;
    public final int secondStart;
    public final int secondEnd;
    public final AnalysisObserver observer;
}
