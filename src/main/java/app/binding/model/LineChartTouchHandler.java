/*
 * Turns touch events on a line chart into scrolling, flinging, pinch zoom, double-tap reset,
 * marker dragging and value selection. handleTouchEvent feeds each event to a GestureDetector and
 * a ScaleGestureDetector, then to handleTouch, which works with the LineMarkerChartRenderer. Two
 * flags carry state across events. zooming is set by ScaleListener and cleared on up or cancel.
 * dragging is set while a marker is moved and keeps events away from the GestureDetector. The
 * chart's renderer must be a LineMarkerChartRenderer, since the constructor casts it.
 */
package app.binding.model;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.log.Logger;

import lecho.lib.hellocharts.gesture.ChartScroller;
import lecho.lib.hellocharts.gesture.ChartTouchHandler;
import lecho.lib.hellocharts.view.Chart;

public class LineChartTouchHandler extends ChartTouchHandler {
    public ZoomHandler zoomer;

    public boolean zooming;

    public boolean dragging;

    public LineMarkerChartRenderer renderer;

    public LineChartTouchHandler(Context context, Chart chart) {
        super(context, chart);

        this.chart = chart;

        super.renderer = chart.getChartRenderer();
        this.renderer = (LineMarkerChartRenderer) super.renderer;

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());

        zooming = false;
        dragging = false;

        zoomer = new ZoomHandler(context);

        computator.setMaxZoom(100);
    }

    public class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (isZoomEnabled) {
                float previousSpanX = detector.getPreviousSpanX();
                float currentSpanX = detector.getCurrentSpanX();
                // The factor is previous span over current span, so spreading fingers gives a
                // value below 1 and a smaller viewport: spans of 300 then 400 pixels give 0.75. A
                // current span of 200 pixels or less leaves that axis at 1, so a pinch along one
                // direction does not zoom the other.
                float scaleX = currentSpanX > 200 ? previousSpanX / currentSpanX : 1;

                float previousSpanY = detector.getPreviousSpanY();
                float currentSpanY = detector.getCurrentSpanY();
                float scaleY = currentSpanY > 200 ? previousSpanY / currentSpanY : 1;

                // Set before zooming so handleTouch stops marker drags and onZoomFinished runs
                // when the finger lifts.
                zooming = true;

                return zoomer.zoomAt(computator, detector.getFocusX(), detector.getFocusY(),
                        scaleX, scaleY);
            } else {
                return false;
            }
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public ChartScroller.ScrollResult scrollState;

        public GestureListener() {
            this.scrollState = new ChartScroller.ScrollResult();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (isScrollEnabled) {
                disallowParentIntercept();
                return chartScroller.startScroll(computator);
            } else {
                return false;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (isScrollEnabled) {
                boolean canScroll = chartScroller.scroll(computator, distanceX, distanceY, scrollState);

                // The axis with the larger move decides which scroll limit updateParentIntercept
                // checks.
                boolean canScrollX = Math.abs(distanceX) > Math.abs(distanceY);
                updateParentIntercept(canScrollX, scrollState);

                return canScroll;
            } else {
                return false;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (isScrollEnabled) {
                return chartScroller.fling((int) -velocityX, (int) -velocityY, computator);
            } else {
                return false;
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isZoomEnabled) {
                // Resets the view to the renderer's maximum viewport; the event is always reported
                // as not consumed.
                computator.setCurrentViewport(renderer.getMaximumViewport());
                renderer.onZoomFinished();
            }
            return false;
        }

    }

    /**
     * Moves the previous hit into oldSelectedValue, clears selectedValue and records the renderer's current hit, so the two
     * can be compared.
     */
    private boolean canHandleTouch(float touchX, float touchY) {
        oldSelectedValue.set(selectedValue);

        selectedValue.clear();

        if (renderer.checkTouch(touchX, touchY)) {
            selectedValue.set(renderer.getSelectedValue());
        }

        // a different value than the previous one was hit
        if (oldSelectedValue.isSet() && selectedValue.isSet()) {
            if (!oldSelectedValue.equals(selectedValue)) {
                return false;
            }
        }

        // When the same value or a first value was hit, the result is whether the renderer now
        // reports a touch.
        return renderer.isTouched();
    }

    private boolean handleTouch(MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            // A marker drag starts only outside a pinch zoom; if it starts, the parent is kept
            // from taking the gesture.
            boolean isInside = !zooming && renderer.startMarkerDrag(event.getX(), event.getY());
            if (isInside) {
                disallowParentIntercept();
                return true;
            }

            boolean wasZoomedBeforeTouch = renderer.isTouched();

            boolean currentZoomed = canHandleTouch(event.getX(), event.getY());

            // The down event is handled only when renderer.isTouched() changed as a result of this touch.
            boolean canHandleTouch = wasZoomedBeforeTouch != currentZoomed;

            if (canHandleTouch) {
                // In selection mode the old selection is forgotten, and when this down cleared a
                // touched value the listener is called to report that.
                if (isValueSelectionEnabled) {
                    selectionModeOldValue.clear();
                    if (wasZoomedBeforeTouch && !renderer.isTouched()) {
                        chart.callTouchListener();
                    }
                }

                return true;
            }

            return false;
        }

        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // A pinch ends any marker drag so the two do not act together.
            if (zooming) {
                renderer.stopMarkerDrag();
            }

            // Dragging is set here so that handleTouchEvent stops feeding the gesture detector until up or
            // cancel.
            if (renderer.isMarkerDragging()) {
                renderer.dragMarker(event.getX(), event.getY());
                dragging = true;
                return true;
            }

            // A touched value is dropped once the finger moves onto a different value.
            if (renderer.isTouched()) {
                if (!canHandleTouch(event.getX(), event.getY())) {
                    renderer.clearTouch();
                    return true;
                }
            }

            return false;

        }

        if (MotionEvent.ACTION_UP == event.getAction()) {
            boolean handled = false;
            dragging = false;
            if (renderer.isMarkerDragging()) {
                renderer.stopMarkerDrag();
                handled = true;
            }
            if (renderer.isTouched()) {
                // In selection mode the listener fires only when the value differs from the last
                // one reported, and the touch stays. Otherwise the listener fires and the touch is
                // cleared. A lift on a different value only clears the touch.
                if (canHandleTouch(event.getX(), event.getY())) {
                    if (isValueSelectionEnabled) {
                        if (!selectionModeOldValue.equals(selectedValue)) {
                            selectionModeOldValue.set(selectedValue);
                            chart.callTouchListener();
                        }
                    } else {
                        chart.callTouchListener();
                        renderer.clearTouch();
                    }
                } else {
                    renderer.clearTouch();
                }
                handled = true;
            }
            // renderer.onZoomFinished() runs once, at the end of a gesture that zoomed. The flag is then
            // cleared for the next gesture.
            if (zooming) {
                Logger.logLong("zooming finished", "tag_debug");
                renderer.onZoomFinished();
            }
            zooming = false;
            return handled;
        }

        // Clears the same state as up, but calls no listener and skips onZoomFinished.
        if (MotionEvent.ACTION_CANCEL == event.getAction()) {
            dragging = false;
            boolean handled = false;
            if (renderer.isMarkerDragging()) {
                renderer.stopMarkerDrag();
                handled = true;
            }

            if (renderer.isTouched()) {
                renderer.clearTouch();
                handled = true;
            }
            zooming = false;
            return handled;
        }

        return false;
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        boolean scaleHandled = false;
        boolean touchHandled = false;

        boolean scrollHandled = false;

        // While a marker is dragged the scroll detector gets no events, so the drag does not
        // scroll the chart; the scale detector is fed every event.
        if (!dragging) {
            scrollHandled = gestureDetector.onTouchEvent(event);
        }

        scaleHandled = scaleGestureDetector.onTouchEvent(event);

        if (scaleHandled || scrollHandled) {
            touchHandled = true;
        }

        if (isZoomEnabled && scaleGestureDetector.isInProgress()) {
            disallowParentIntercept();
        }

        // The result is true when either detector or, with value touch on, handleTouch used the
        // event.
        if (isValueTouchEnabled) {
            if (handleTouch(event) || touchHandled) {
                touchHandled = true;
            } else {
                touchHandled = false;
            }
        }
        return touchHandled;
    }

    /**
     * Gives the parent back its right to intercept when the chart cannot scroll further along the
     * dominant axis and no pinch is in progress, for example a horizontal swipe at the edge of the
     * maximum viewport. It never sets the disallow flag itself.
     */
    public final void updateParentIntercept(boolean canScrollX, ChartScroller.ScrollResult canScrollViewport) {
        if (viewParent != null) {
            boolean shouldIntercept = canScrollX ? !canScrollViewport.canScrollX && !scaleGestureDetector.isInProgress() :
                    !canScrollViewport.canScrollY && !scaleGestureDetector.isInProgress();

            if (shouldIntercept) {
                viewParent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    private void disallowParentIntercept() {
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isZooming() {
        return zooming;
    }
}
