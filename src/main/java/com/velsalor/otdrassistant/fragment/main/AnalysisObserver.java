package com.velsalor.otdrassistant.fragment.main;

import androidx.lifecycle.Observer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns each new marker index list into a background recalculation.
 */
public final class AnalysisObserver<T> implements Observer<List<Integer>> {
    public AnalysisObserver(AnalysisFragment fragment) {
        this.fragment = fragment;
    }

    public void onChanged(List<Integer> pair) {
        if (pair != null) {
            // The list needs at least four entries. RecalcTask receives them reordered as entries
            // 0, 2, 3, 1.
            int index1 = ((Number)pair.get(0)).intValue();
            int index2 = ((Number)pair.get(1)).intValue();
            int index3 = ((Number)pair.get(2)).intValue();
            int index4 = ((Number)pair.get(3)).intValue();
            ExecutorService executor = Executors.newCachedThreadPool();
            executor.submit(new RecalcTask(index1, index3, index4, index2, this, pair));
        }


    }


    public final AnalysisFragment fragment;
}
