/*
 * Line chart view built on the hellocharts AbstractChartView; the constructor installs its own
 * helpers and starts with sample data. Replacing the data through setLineMarkerChartData runs
 * onChartDataChange, which makes both renderers recompute and then keeps or resets the viewport
 * according to keepViewport. setMarkerData instead changes the values in place and only redraws. A
 * selection held by the renderer is turned back into its PointValue and reported to
 * valueTouchListener, and the canScroll methods tell parents whether the chart can consume a
 * scroll.
 */
package com.velsalor.otdrassistant.customizedView.helloCharts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import app.binding.model.ConstrainedZoomer;
import app.binding.model.DataPoint;
import app.binding.model.LineChartData;
import app.binding.model.LineChartDataProvider;
import app.binding.model.LineMarkerChartRenderer;
import app.binding.model.LineChartTouchHandler;


import java.util.List;

import lecho.lib.hellocharts.listener.DummyLineChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.ChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.renderer.AxesRenderer;
import lecho.lib.hellocharts.view.AbstractChartView;

/**
 * Line chart backed by LineChartData. It replaces the inherited helpers with ConstrainedZoomer,
 * AxesRenderer, LineMarkerChartRenderer and LineChartTouchHandler.
 */
public class LineMarkerChartView extends AbstractChartView implements LineChartDataProvider {

    /**
     * Never null after construction, since setLineMarkerChartData substitutes sample data for
     * null.
     */
    public LineChartData chartData;
    public LineMarkerChartRenderer chartRenderer;
    /**
     * Starts as a dummy listener and setOnValueTouchListener ignores null, so callTouchListener
     * needs no null check.
     */
    public LineChartOnValueSelectListener valueTouchListener = new DummyLineChartOnValueSelectListener();
    public boolean keepViewport;

    public LineMarkerChartView(Context context) {
        this(context, null, 0);
    }

    public LineMarkerChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineMarkerChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The computator and both renderers must exist before setLineMarkerChartData below,
        // because onChartDataChange calls each of them.
        chartComputator = new ConstrainedZoomer();
        axesRenderer = new AxesRenderer(context, this);
        chartRenderer = new LineMarkerChartRenderer(context, this, this);
        setChartRenderer(chartRenderer);
        setLineMarkerChartData(LineChartData.createSampleData());
        // The canScroll methods cast touchHandler to LineChartTouchHandler, so d must keep that type.
        touchHandler = new LineChartTouchHandler(context, this);
    }

    @Override
    public void callTouchListener() {
        SelectedValue selectedValue = chartRenderer.getSelectedValue();
        if (selectedValue.isSet()) {
            // The first index picks the line and the second the point within that line.
            PointValue point = (PointValue)
                    ((Line) chartData.getLines().get(selectedValue.getFirstIndex())).getValues().get(selectedValue.getSecondIndex());
            valueTouchListener.onValueSelected(selectedValue.getFirstIndex(), selectedValue.getSecondIndex(), point);
        } else {
            valueTouchListener.onValueDeselected();
        }
    }

    @Override
    public void onChartDataChange() {
        // Copied before the renderers recompute so the old viewport can be restored when
        // keepViewport is set.
        Viewport tempViewport = new Viewport(getCurrentViewport());
        chartComputator.resetContentRect();
        chartRenderer.onChartDataChanged();
        axesRenderer.onChartDataChanged();
        if (keepViewport) {
            chartRenderer.setCurrentViewport(tempViewport);
        } else {
            // Otherwise the view shows the full range of the new data.
            setCurrentViewport(chartRenderer.getMaximumViewport());
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        final LineChartTouchHandler touchHandler = (LineChartTouchHandler) this.touchHandler;
        // During a drag or zoom the chart always claims the scroll, so the gesture stays with it.
        if (!touchHandler.isDragging() && !touchHandler.isZooming()) {
            // A zoom level of 1 or less shows the whole range, so there is nothing to scroll.
            if (getZoomLevel() <= 1) {
                return false;
            }
            Viewport tempViewport = getCurrentViewport();
            Viewport maxViewport = getMaximumViewport();
            if (direction < 0) {
                // A negative direction means toward smaller x: with maximum left 0 and current
                // left 10 this returns true.
                return tempViewport.left > maxViewport.left;
            } else {
                return tempViewport.right < maxViewport.right;
            }
        }
        return true;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        final LineChartTouchHandler touchHandler = (LineChartTouchHandler) this.touchHandler;
        if (!touchHandler.isDragging() && !touchHandler.isZooming()) {
            if (getZoomLevel() <= 1) {
                return false;
            }
            Viewport tempViewport = getCurrentViewport();
            Viewport maxViewport = getMaximumViewport();
            if (direction < 0) {
                // Viewport top is the larger y value, so scrolling up is possible while the
                // current top is below the maximum, for example 80 against 100.
                return tempViewport.top < maxViewport.top;
            } else {
                return tempViewport.bottom > maxViewport.bottom;
            }
        }
        return true;
    }

    @Override
    public ChartData getChartData() {
        return chartData;
    }

    @Override
    public LineChartData getLineMarkerChartData() {
        return chartData;
    }

    public LineChartOnValueSelectListener getOnValueTouchListener() {
        return valueTouchListener;
    }

    public void setKeepViewport(boolean keepViewport) {
        this.keepViewport = keepViewport;
    }

    public void setLineMarkerChartData(LineChartData data) {
        // null falls back to sample data. onChartDataChange() always runs, so the viewport is reset or kept for
        // the new data.
        if (data == null) {
            chartData = LineChartData.createSampleData();
        } else {
            chartData = data;
        }
        onChartDataChange();
    }

    public void setMarkerData(List<DataPoint> data) {
        // Null is ignored; otherwise the values change inside the existing data without
        // onChartDataChange, so the viewport stays put and only a redraw is scheduled.
        if (data == null) {
            return;
        }
        chartData.setValues(data);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setOnValueTouchListener(LineChartOnValueSelectListener touchListener) {
        if (touchListener != null) {
            valueTouchListener = touchListener;
        }
    }
}
