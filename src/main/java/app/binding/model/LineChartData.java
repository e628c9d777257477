/*
 * Chart data made of hellocharts Lines plus a separate list of DataPoint markers, axis names and
 * listeners. update and finish pass straight through to each Line. notifySelection turns the
 * markers into a list of point indices for the selection listener. The setters for lines and
 * values replace null with an empty list.
 */
package app.binding.model;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;

import java.util.ArrayList;
import java.util.List;

public class LineChartData extends AbstractChartData {
    public SelectionListener selectionListener;

    public DataChangeListener changeListener;

    public List<Line> lines;

    public List<DataPoint> values;

    public float baseValue;

    public String xAxisName;
    public String yAxisName;

    /**
     * Final and reused: notifySelection clears and refills this same list each time, so a listener
     * that keeps the list sees it change on the next call.
     */
    public final List<Integer> selectedIndices;


    public interface SelectionListener {
        void onSelection(List<Integer> indices);
    }

    public interface DataChangeListener {
        void onDataChanged();
    }

    public LineChartData() {
        this.lines = new ArrayList<>();
        this.values = new ArrayList<>();
        baseValue = 0;
        this.xAxisName = "";
        this.yAxisName = "";
        this.selectedIndices = new ArrayList<>();
    }

    /**
     * values is public and can be set to null directly, so it is rebuilt before adding.
     */
    public LineChartData addValue(DataPoint value) {
        if (values == null) {
            values = new ArrayList<>();
        }
        values.add(value);
        return this;
    }

    /**
     * Builds one Line through (0,2), (1,4), (2,3), (3,4) and one marker of type 0 at x = 1. The
     * marker has no Line attached, so its index stays 0.
     */
    public static LineChartData createSampleData() {
        LineChartData data = new LineChartData();

        List<PointValue> values = new ArrayList<>(4);

        values.add(new PointValue(0, 2));
        values.add(new PointValue(1, 4));
        values.add(new PointValue(2, 3));
        values.add(new PointValue(3, 4));

        Line line = new Line(values);

        List<Line> lines = new ArrayList<>(1);
        lines.add(line);

        data.setLines(lines);

        List<DataPoint> dataPoint = new ArrayList<>(1);
        dataPoint.add(new DataPoint(1, 0));

        data.setValues(dataPoint);

        return data;
    }

    /**
     * Null becomes an empty list, so the loops in update(float) and finish() never meet null. A non-null
     * list is stored as given, not copied.
     */
    public LineChartData setLines(List<Line> lines) {
        if (lines == null) {
            this.lines = new ArrayList<>();
        } else {
            this.lines = lines;
        }
        return this;
    }

    @Override
    public void update(float scale) {
        for (Line line : lines) {
            line.update(scale);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setChangeListener(DataChangeListener listener) {
        this.changeListener = listener;
    }

    public void setXAxisName(String xAxisName) {
        this.xAxisName = xAxisName;
    }

    /**
     * Same null rule as setLines, so the loop in notifySelection never meets a null list.
     */
    public LineChartData setValues(List<DataPoint> values) {
        if (values == null) {
            this.values = new ArrayList<>();
        } else {
            this.values = values;
        }
        return this;
    }

    public void setYAxisName(String yAxisName) {
        this.yAxisName = yAxisName;
    }


    @Override
    public void finish() {
        for (Line line : lines) {
            line.finish();
        }
    }

    public float getBaseValue() {
        return baseValue;
    }

    public List<Line> getLines() {
        return lines;
    }

    public DataChangeListener getChangeListener() {
        return changeListener;
    }

    public List<DataPoint> getValues() {
        return values;
    }

    public String getXAxisName() {
        return xAxisName;
    }

    public String getYAxisName() {
        return yAxisName;
    }


    /**
     * Collects each marker's index in list order; for example, markers at indices 3 and 1 give [3,
     * 1]. A selection listener must be set first, as it is called without a null check.
     */
    public void notifySelection() {
        selectedIndices.clear();
        for (DataPoint point : this.values) {
            selectedIndices.add(point.getIndex());
        }
        this.selectionListener.onSelection(selectedIndices);
    }
}
