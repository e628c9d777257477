/*
 * Zooms a chart viewport around a touch point. zoomAt maps the touch pixel to data coordinates and
 * scales the viewport size. It then places the new viewport so that the same data point stays
 * under the finger.
 */
package app.binding.model;

import android.content.Context;
import android.graphics.PointF;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.gesture.ChartZoomer;
import lecho.lib.hellocharts.gesture.ZoomType;

public class ZoomHandler extends ChartZoomer {
    /**
     * Reused by every zoomAt call to receive the focus point in data coordinates.
     */
    public PointF zoomFocus = new PointF();

    public ZoomHandler(Context context) {
        super(context, ZoomType.HORIZONTAL_AND_VERTICAL);
    }
    /**
     * A ConstrainedZoomer goes through its size check. Any other computator takes the rectangle
     * unchanged.
     */
    private void applyViewport(ChartComputator computator, float newLeft, float newTop, float newRight, float newBottom) {
        if (computator instanceof ConstrainedZoomer) {
            ((ConstrainedZoomer) computator).setConstrainedViewport(newLeft, newTop, newRight, newBottom);
        } else {

            computator.setCurrentViewport(newLeft, newTop, newRight, newBottom);
        }
    }

    public boolean zoomAt(ChartComputator computator, float x, float y, float scaleX, float scaleY) {
        float newWidth = scaleX * computator.getCurrentViewport().width();
        float newHeight = scaleY * computator.getCurrentViewport().height();

        if (computator.rawPixelsToDataPoint(x, y, zoomFocus)) {
            final float focusX = zoomFocus.x;
            final float focusY = zoomFocus.y;
            // Example: content left 0, width 1000 pixels, touch x 250, focusX 10 and newWidth 8
            // give left = 10 - 250 × 0.008 = 8 and right 16, so x 10 stays a quarter of the way
            // across. The value named bottom is the top edge, worked out the same way from the
            // content top.
            final float left = focusX - (x - computator.getContentRectMinusAllMargins().left)
                    * (newWidth / computator.getContentRectMinusAllMargins().width());
            final float bottom = focusY + (y - computator.getContentRectMinusAllMargins().top)
                    * (newHeight / computator.getContentRectMinusAllMargins().height());
            applyViewport(computator, left, bottom, left + newWidth, bottom - newHeight);
            return true;
        }
        // Nothing changes when computator.rawPixelsToDataPoint cannot map the point.
        return false;
    }
}
