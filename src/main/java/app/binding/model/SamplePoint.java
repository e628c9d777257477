package app.binding.model;

import lecho.lib.hellocharts.model.Line;

/**
 * An event marker on the trace: drawn at its sample, with the event's number.
 */
public class SamplePoint extends DataPoint {
    public int number;

    public SamplePoint(Line dataSet, int pointIndex) {
        super(dataSet, pointIndex, 0);
    }
}
