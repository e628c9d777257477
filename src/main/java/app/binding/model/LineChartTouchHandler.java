package app.binding.model;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.log.Logger;

public class LineChartTouchHandler extends e.a.a.d.b_2 {
    public ZoomHandler zoomer;

    public boolean zooming;

    public boolean dragging;

    public LineMarkerChartRenderer renderer;

    /**
     * The chart's renderer must be a LineMarkerChartRenderer, or the cast below throws
     * ClassCastException.
     */
    public LineChartTouchHandler(Context context, e.a.a.j.a_2 chart) {
        super(context, chart);

        this.e_4 = chart;

        g = chart.getChartRenderer();
        this.renderer = (LineMarkerChartRenderer) g;

        b_4 = new ScaleGestureDetector(context, new ScaleListener());
        a = new GestureDetector(context, new GestureListener());

        zooming = false;
        dragging = false;

        zoomer = new ZoomHandler(context);

        f.e(100);
    }

    public class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Factor is previous span over current span: a span growing from 300 to 400 gives
            // 0.75, so the visible range shrinks to 75%. While the current span is 200 or less on
            // an axis, that axis keeps factor 1.
            if (h) {
                float scaleX = detector.getPreviousSpanX();
                float focusX = detector.getCurrentSpanX();
                float tmpZoomX = focusX > 200 ? scaleX / focusX : 1;

                float scaleY = detector.getPreviousSpanY();
                float focusY = detector.getCurrentSpanY();
                float tmpZoomY = focusY > 200 ? scaleY / focusY : 1;

                zooming = true;

                return zoomer.zoomAt(f, detector.getFocusX(), detector.getFocusY(),
                        tmpZoomX, tmpZoomY);
            } else {
                return false;
            }
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public e.a.a.d.a_2.a_3 scrollState;

        public GestureListener() {
            this.scrollState = new e.a.a.d.a_2.a_3();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (i) {
                disallowParentIntercept();
                return c_4.b(f);
            } else {
                return false;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // A gesture with more horizontal than vertical movement counts as horizontal when
            // deciding whether to hand events back to the parent.
            if (i) {
                boolean canScroll = c_4.a(f, distanceX, distanceY, scrollState);

                boolean canScrollX = Math.abs(distanceX) > Math.abs(distanceY);
                updateParentIntercept(canScrollX ? true : false, scrollState);

                return canScroll;
            } else {
                return false;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (i) {
                // Velocities are negated and truncated to int before being passed on.
                return c_4.a((int) -velocityX, (int) -velocityY, f);
            } else {
                return false;
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (h) {
                f.a(renderer.m());
                renderer.o();
            }
            return false;
        }

    }

    /**
     * Moves the previous hit into n, clears m and records the renderer's current hit, so the two
     * can be compared.
     */
    private boolean canHandleTouch(float touchX, float touchY) {
        n.a(m);

        m.a();

        if (renderer.a(touchX, touchY)) {
            m.a(renderer.h());
        }

        // a different value than the previous one was hit
        if (n.e() && m.e()) {
            if (!n.equals(m)) {
                return false;
            }
        }

        return renderer.g();
    }

    private boolean handleTouch(MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            // Ignored while a pinch is active. Otherwise a hit here claims the whole gesture and
            // keeps the parent from taking it.
            boolean isInside = !zooming && renderer.b(event.getX(), event.getY());
            if (isInside) {
                disallowParentIntercept();
                return true;
            }

            boolean wasZoomedBeforeTouch = renderer.g();

            boolean currentZoomed = canHandleTouch(event.getX(), event.getY());

            // The down event is handled only when renderer.g() changed as a result of this touch.
            boolean canHandleTouch = wasZoomedBeforeTouch != currentZoomed;

            if (canHandleTouch) {
                if (k) {
                    l.a();
                    if (wasZoomedBeforeTouch && !renderer.g()) {
                        e_4.a();
                    }
                }

                return true;
            }

            return false;
        }

        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            if (zooming) {
                renderer.l();
            }

            // Dragging is set here so that b() stops feeding the gesture detector until up or
            // cancel.
            if (renderer.n()) {
                renderer.c(event.getX(), event.getY());
                dragging = true;
                return true;
            }

            if (renderer.g()) {
                if (!canHandleTouch(event.getX(), event.getY())) {
                    renderer.b();
                    return true;
                }
            }

            return false;

        }

        if (MotionEvent.ACTION_UP == event.getAction()) {
            boolean handled = false;
            // Reset first so the next gesture is scrolled normally even if this event is not
            // handled.
            dragging = false;
            if (renderer.n()) {
                renderer.l();
                handled = true;
            }
            if (renderer.g()) {
                if (canHandleTouch(event.getX(), event.getY())) {
                    if (k) {
                        if (!l.equals(m)) {
                            l.a(m);
                            e_4.a();
                        }
                    } else {
                        e_4.a();
                        renderer.b();
                    }
                } else {
                    renderer.b();
                }
                handled = true;
            }
            // renderer.o() runs once, at the end of a gesture that zoomed. The flag is then
            // cleared for the next gesture.
            if (zooming) {
                Logger.logLong("zooming finished", "tag_debug");
                renderer.o();
            }
            zooming = false;
            return handled;
        }

        // Same cleanup as ACTION_UP, but no hit is committed and the chart callback is not made.
        if (MotionEvent.ACTION_CANCEL == event.getAction()) {
            dragging = false;
            boolean handled = false;
            if (renderer.n()) {
                renderer.l();
                handled = true;
            }

            if (renderer.g()) {
                renderer.b();
                handled = true;
            }
            zooming = false;
            return handled;
        }

        return false;
    }

    @Override
    public boolean b(MotionEvent event) {
        boolean scaleHandled = false;
        boolean touchHandled = false;

        boolean scrollHandled = false;

        // The scroll detector is skipped while dragging, so a drag does not also move the
        // viewport. The scale detector always gets every event to keep its span tracking.
        if (!dragging) {
            scrollHandled = a.onTouchEvent(event);
        }

        scaleHandled = b_4.onTouchEvent(event);

        if (scaleHandled || scrollHandled) {
            touchHandled = true;
        }

        if (h && b_4.isInProgress()) {
            disallowParentIntercept();
        }

        if (j) {
            if (handleTouch(event) || touchHandled) {
                touchHandled = true;
            } else {
                touchHandled = false;
            }
        }
        return touchHandled;
    }

    /**
     * This only ever releases the parent. It hands the parent control when the matching
     * scroll-state flag is false and no pinch is in progress. Re-blocking happens only in
     * disallowParentIntercept.
     */
    public final void updateParentIntercept(boolean canScrollX, e.a.a.d.a_2.a_3 canScrollViewport) {
        if (o != null) {
            boolean shouldIntercept = canScrollX ? !canScrollViewport.a && !b_4.isInProgress() :
                    !canScrollViewport.b && !b_4.isInProgress();

            if (shouldIntercept) {
                o.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    private void disallowParentIntercept() {
        if (o != null) {
            o.requestDisallowInterceptTouchEvent(true);
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isZooming() {
        return zooming;
    }
}
