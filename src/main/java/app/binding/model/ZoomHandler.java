package app.binding.model;

import android.content.Context;
import android.graphics.PointF;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.gesture.ChartZoomer;
import lecho.lib.hellocharts.gesture.ZoomType;

public class ZoomHandler extends ChartZoomer {
    public PointF zoomFocus = new PointF();

    public ZoomHandler(Context context) {
        super(context, ZoomType.HORIZONTAL_AND_VERTICAL);

        ZoomType type = ZoomType.HORIZONTAL_AND_VERTICAL;
    }
    /**
     * A ConstrainedZoomer goes through its size check. Any other zoomer takes the rectangle
     * unchanged.
     */
    private void applyViewport(ChartComputator zoomer, float newLeft, float newTop, float newRight, float newBottom) {
        if (zoomer instanceof ConstrainedZoomer) {
            ((ConstrainedZoomer) zoomer).setConstrainedViewport(newLeft, newTop, newRight, newBottom);
        } else {

            zoomer.setCurrentViewport(newLeft, newTop, newRight, newBottom);
        }
    }

    /**
     * Keeps the content point under (x, y) fixed. Example: width 10 and scale 0.75 give 7.5. A
     * touch a quarter across with focus content x 4 gives left = 4 - 0.25 * 7.5 = 2.125.
     */
    public boolean zoomAt(ChartComputator zoomer, float x, float y, float scaleX, float scaleY) {
        float newWidth = scaleX * zoomer.getCurrentViewport().width();
        float newHeight = scaleY * zoomer.getCurrentViewport().height();

        if (zoomer.rawPixelsToDataPoint(x, y, zoomFocus)) {
            final float rightX = zoomFocus.x;
            final float topY = zoomFocus.y;
            final float left = rightX - (x - zoomer.getContentRectMinusAllMargins().left)
                    * (newWidth / zoomer.getContentRectMinusAllMargins().width());
            final float bottom = topY + (y - zoomer.getContentRectMinusAllMargins().top)
                    * (newHeight / zoomer.getContentRectMinusAllMargins().height());
            applyViewport(zoomer, left, bottom, left + newWidth, bottom - newHeight);
            return true;
        }
        // Nothing changes when zoomer.rawPixelsToDataPoint cannot map the point.
        return false;
    }
}
