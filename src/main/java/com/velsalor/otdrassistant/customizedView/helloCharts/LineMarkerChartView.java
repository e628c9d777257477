package com.velsalor.otdrassistant.customizedView.helloCharts;

import android.content.Context;
import android.util.AttributeSet;

import b.h.k.v;

import app.binding.model.ConstrainedZoomer;
import app.binding.model.DataPoint;
import app.binding.model.LineChartData;
import app.binding.model.LineChartDataProvider;
import app.melmemex.core.chart.model.LineChartRenderer;
import app.binding.model.LineChartTouchHandler;
import app.melmemex.core.chart.model.LineMarkerTouchHandler;

import e.a.a.e.j;

import java.util.List;

import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.AbstractChartView;

/**
 * Line chart backed by LineChartData. It replaces the inherited helpers with ConstrainedZoomer,
 * LineMarkerTouchHandler, LineChartRenderer and LineChartTouchHandler.
 */
public class LineMarkerChartView extends AbstractChartView implements LineChartDataProvider {

    public LineChartData chartData;
    public LineChartRenderer chartRenderer;
    public j valueTouchListener = new e.a.a.e.g_2();
    public boolean keepViewport;

    public LineMarkerChartView(Context context) {
        this(context, null, 0);
    }

    public LineMarkerChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineMarkerChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        b_4 = new ConstrainedZoomer();
        c_4 = new LineMarkerTouchHandler(context, this);
        chartRenderer = new LineChartRenderer(context, this, this);
        setChartRenderer(chartRenderer);
        setLineMarkerChartData(LineChartData.createSampleData());
        // The canScroll methods cast d to LineChartTouchHandler, so d must keep that type.
        d = new LineChartTouchHandler(context, this);
    }

    @Override
    public void a() {
        // With a selected value, passes its line index, value index and point to the listener.
        // Otherwise calls the no-argument form. valueTouchListener is never null because its
        // setter ignores null.
        SelectedValue selectedValue = e_4.h();
        if (selectedValue.e()) {
            e.a.a.f.m point = (e.a.a.f.m)
                    ((e.a.a.f.j) chartData.getLines().get(selectedValue.b())).k().get(selectedValue.c());
            valueTouchListener.a(selectedValue.b(), selectedValue.c(), point);
        } else {
            valueTouchListener.a();
        }
    }

    @Override
    public void c() {
        // Copied before the resets below, so the previous viewport can be restored when
        // keepViewport is set. Otherwise the view jumps to the renderer's maximum viewport.
        Viewport tempViewport = new Viewport(getCurrentViewport());
        b_4.j();
        e_4.e();
        c_4.a();
        if (keepViewport) {
            e_4.setCurrentViewport(tempViewport);
        } else {
            setCurrentViewport(chartRenderer.getMaximumViewport());
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        final LineChartTouchHandler touchHandler = (LineChartTouchHandler) d;
        // While a drag or zoom is in progress, always reports true, so an enclosing view that asks
        // does not take over the gesture. At zoom level 1 or below nothing can scroll.
        if (!touchHandler.isDragging() && !touchHandler.isZooming()) {
            if (getZoomLevel() <= 1) {
                return false;
            }
            Viewport tempViewport = getCurrentViewport();
            Viewport maxViewport = getMaximumViewport();
            if (direction < 0) {
                return tempViewport.b > maxViewport.b;
            } else {
                return tempViewport.d < maxViewport.d;
            }
        }
        return true;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        final LineChartTouchHandler touchHandler = (LineChartTouchHandler) d;
        if (!touchHandler.isDragging() && !touchHandler.isZooming()) {
            if (getZoomLevel() <= 1) {
                return false;
            }
            Viewport tempViewport = getCurrentViewport();
            Viewport maxViewport = getMaximumViewport();
            if (direction < 0) {
                return tempViewport.c < maxViewport.c;
            } else {
                return tempViewport.e > maxViewport.e;
            }
        }
        return true;
    }

    @Override
    public e.a.a.f.f_2 getChartData() {
        return chartData;
    }

    @Override
    public LineChartData getLineMarkerChartData() {
        return chartData;
    }

    public j getOnValueTouchListener() {
        return valueTouchListener;
    }

    public void setKeepViewport(boolean keepViewport) {
        this.keepViewport = keepViewport;
    }

    public void setLineMarkerChartData(LineChartData data) {
        // null falls back to sample data. c() always runs, so the viewport is reset or kept for
        // the new data.
        if (data == null) {
            chartData = LineChartData.createSampleData();
        } else {
            chartData = data;
        }
        c();
    }

    public void setMarkerData(List<DataPoint> data) {
        if (data == null) {
            return;
        }
        chartData.setValues(data);
        v.I(this);
    }

    public void setOnValueTouchListener(j touchListener) {
        // null is ignored and the previous listener stays.
        if (touchListener != null) {
            valueTouchListener = touchListener;
        }
    }
}
