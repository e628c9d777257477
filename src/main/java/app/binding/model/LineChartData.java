package app.binding.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart model holding the lines, a separate list of marker points, axis names and the last
 * selection sent to the listener.
 */
public class LineChartData extends e.a.a.f.a_2 {
    public SelectionListener selectionListener;

    public DataChangeListener changeListener;

    public List<e.a.a.f.j> lines;

    public List<DataPoint> values;

    public float baseValue;

    public String xAxisName;
    public String yAxisName;

    /**
     * Final and reused: notifySelection refills this same list, so a listener holding it sees
     * later selections.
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

    public LineChartData addValue(DataPoint value) {
        // The field is public and may have been set to null directly, so it is recreated before
        // adding.
        if (values == null) {
            values = new ArrayList<>();
        }
        values.add(value);
        return this;
    }

    /**
     * One line of four entries, (0,2), (1,4), (2,3), (3,4), plus one marker point with value 1 and
     * type 0, which stays visible.
     */
    public static LineChartData createSampleData() {
        LineChartData data = new LineChartData();

        List<e.a.a.f.m> values = new ArrayList<>(4);

        values.add(new e.a.a.f.m(0, 2));
        values.add(new e.a.a.f.m(1, 4));
        values.add(new e.a.a.f.m(2, 3));
        values.add(new e.a.a.f.m(3, 4));

        e.a.a.f.j line = new e.a.a.f.j(values);

        List<e.a.a.f.j> lines = new ArrayList<>(1);
        lines.add(line);

        data.setLines(lines);

        List<DataPoint> dataPoint = new ArrayList<>(1);
        dataPoint.add(new DataPoint(1, 0));

        data.setValues(dataPoint);

        return data;
    }

    /**
     * Null becomes an empty list, so the loops in a(float) and f() never meet null. A non-null
     * list is stored as given, not copied.
     */
    public LineChartData setLines(List<e.a.a.f.j> lines) {
        if (lines == null) {
            this.lines = new ArrayList<>();
        } else {
            this.lines = lines;
        }
        return this;
    }

    @Override
    public void a(float scale) {
        for (e.a.a.f.j line : lines) {
            line.a(scale);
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
     * Same rule as setLines: null becomes an empty list, and other lists are kept by reference.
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
    public void f() {
        for (e.a.a.f.j line : lines) {
            line.a();
        }
    }

    public float getBaseValue() {
        return baseValue;
    }

    public List<e.a.a.f.j> getLines() {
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
     * Indices are collected in the order of the values list, and duplicates are kept.
     */
    public void notifySelection() {
        selectedIndices.clear();
        for (DataPoint point : this.values) {
            selectedIndices.add(point.getIndex());
        }
        this.selectionListener.onSelection(selectedIndices);
    }
}
