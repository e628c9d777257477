/*
 * Turns each change of the view model's marker positions into a RecalcTask run on a new cached
 * thread pool, keeping the fragment's line fits off the main thread.
 */
package com.velsalor.otdrassistant.fragment.main;

import androidx.lifecycle.Observer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AnalysisObserver implements Observer<List<Integer>> {
    public AnalysisObserver(AnalysisFragment fragment) {
        this.fragment = fragment;
    }

    public void onChanged(List<Integer> positions) {
        if (positions != null) {
            // Index 0 is firstStart, 1 secondEnd, 2 firstEnd and 3 secondStart; a list with fewer
            // than four entries throws here.
            int firstStart = positions.get(0);
            int secondEnd = positions.get(1);
            int firstEnd = positions.get(2);
            int secondStart = positions.get(3);
            ExecutorService executor = Executors.newCachedThreadPool();
            executor.submit(new RecalcTask(firstStart, firstEnd, secondStart, secondEnd, this, positions));
        }


    }


    public final AnalysisFragment fragment;
}
