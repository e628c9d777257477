package app.binding.model;

import android.content.Context;
import android.graphics.PointF;

import lecho.lib.hellocharts.gesture.ZoomType;

public class ZoomHandler extends e.a.a.d.c_2 {
    public PointF zoomFocus = new PointF();

    public ZoomHandler(Context context) {
        super(context, ZoomType.HORIZONTAL_AND_VERTICAL);

        ZoomType type = ZoomType.HORIZONTAL_AND_VERTICAL;
    }
    /**
     * A ConstrainedZoomer goes through its size check. Any other zoomer takes the rectangle
     * unchanged.
     */
    private void applyViewport(e.a.a.b.a_2 zoomer, float newLeft, float newTop, float newRight, float newBottom) {
        if (zoomer instanceof ConstrainedZoomer) {
            ((ConstrainedZoomer) zoomer).setConstrainedViewport(newLeft, newTop, newRight, newBottom);
        } else {

            zoomer.b(newLeft, newTop, newRight, newBottom);
        }
    }

    /**
     * Keeps the content point under (x, y) fixed. Example: width 10 and scale 0.75 give 7.5. A
     * touch a quarter across with focus content x 4 gives left = 4 - 0.25 * 7.5 = 2.125.
     */
    public boolean zoomAt(e.a.a.b.a_2 zoomer, float x, float y, float scaleX, float scaleY) {
        float newWidth = scaleX * zoomer.f().g();
        float newHeight = scaleY * zoomer.f().f();

        if (zoomer.a(x, y, zoomFocus)) {
            final float rightX = zoomFocus.x;
            final float topY = zoomFocus.y;
            final float left = rightX - (x - zoomer.d().left)
                    * (newWidth / zoomer.d().width());
            final float bottom = topY + (y - zoomer.d().top)
                    * (newHeight / zoomer.d().height());
            applyViewport(zoomer, left, bottom, left + newWidth, bottom - newHeight);
            return true;
        }
        // Nothing changes when zoomer.a cannot map the point.
        return false;
    }
}
