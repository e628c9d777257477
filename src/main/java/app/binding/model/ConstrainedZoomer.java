package app.binding.model;

import lecho.lib.hellocharts.computator.ChartComputator;

public class ConstrainedZoomer extends ChartComputator {

    // only applies an axis when the new size stays above the minimum size
    public void setConstrainedViewport(float left, float top, float right, float bottom) {
        // top is above bottom, so height is top - bottom. Edges are clamped inside the maximum viewport,
        // and the listener runs even when neither axis changed.
        if (right - left > minViewportWidth) {
            currentViewport.left = Math.max(maxViewport.left, left);
            currentViewport.right = Math.min(maxViewport.right, right);
        }

        if (top - bottom > minViewportHeight) {
            currentViewport.top = Math.min(maxViewport.top, top);
            currentViewport.bottom = Math.max(maxViewport.bottom, bottom);
        }
        viewportChangeListener.onViewportChanged(currentViewport);
    }
}
