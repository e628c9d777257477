/*
 * Renders traces and marker overlays on a hellocharts chart, and handles picking and dragging of
 * markers. The inherited computator turns data x and y into pixels. A data or viewport change
 * rebuilds the full viewport from every line value, while a size change or a finished zoom passes
 * a pixel width to each PathCompressor that has an executor. draw strokes the lines first and then
 * each visible, unstacked marker at the sample its index names. A drag is startMarkerDrag, then
 * any number of dragMarker calls, then stopMarkerDrag; draggedMarker and markerMoved carry the
 * state between these calls.
 */
package app.binding.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.renderer.AbstractChartRenderer;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.Chart;

/**
 * Draws the lines of a LineChartData (a PathCompressor's compressed points) and its markers: the
 * cursors A and B, their flags a and b, and the numbered event markers. A touch near a cursor or
 * flag drags it from sample to sample; a tap toggles its fill.
 */
public class LineMarkerChartRenderer extends AbstractChartRenderer {
    /**
     * Read anew on every draw, touch and viewport pass rather than cached, so each pass sees the
     * provider's current LineChartData.
     */
    private final LineChartDataProvider dataProvider;
    /**
     * Shared by all lines; drawLine sets its colour and stroke width again for each line.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by markers and their text; drawText switches it to FILL only for the text and then
     * restores the marker's style.
     */
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every line and reset at the start of each drawLine, so the points of one line
     * never join those of the next.
     */
    private final Path path = new Path();
    /**
     * Scratch box filled by calculateMaxViewport and then handed to the computator as the maximum
     * viewport.
     */
    private final Viewport tempMaximumViewport = new Viewport();
    /**
     * Pick radius in pixels: 16 dp, which is 16 px at density 1 and 48 px at density 3.
     */
    private final float touchTolerance;
    /**
     * The marker that startMarkerDrag picked; null whenever no drag is under way.
     */
    private DataPoint draggedMarker;
    /**
     * Set only when dragMarker puts the marker on a new index; stopMarkerDrag uses it to tell a
     * tap from a drag.
     */
    private boolean markerMoved;

    public LineMarkerChartRenderer(Context context, Chart chart, LineChartDataProvider dataProvider) {
        super(context, chart);
        this.dataProvider = dataProvider;
        // density and scaledDensity come from AbstractChartRenderer, so these conversions need the
        // super call above.
        touchTolerance = ChartUtils.dp2px(density, 16);
        // STROKE draws the path as a polyline; a fill would close it between its two ends.
        linePaint.setStyle(Paint.Style.STROKE);
        // The text size also sets marker geometry: flag and cursor boxes and the event circle
        // radius are all derived from it (12 sp is 12 px at scale 1).
        markerPaint.setTextSize(ChartUtils.sp2px(scaledDensity, 12));
    }

    @Override
    public void onChartSizeChanged() {
        // The compression width depends on the content width, so it is recomputed whenever the
        // chart is resized.
        updatePixelWidth();
    }

    @Override
    public void onChartDataChanged() {
        super.onChartDataChanged();
        // New data can widen or narrow the value range, so the viewports are rebuilt as well.
        onChartViewportChanged();
    }

    @Override
    public void onChartViewportChanged() {
        // When viewport calculation is off, the viewports the caller has set are left as they are.
        if (isViewportCalculationEnabled) {
            calculateMaxViewport();
            computator.setMaxViewport(tempMaximumViewport);
            // The current viewport is reset to the full extent, so any zoom is lost when data or
            // the viewport is recomputed.
            computator.setCurrentViewport(computator.getMaximumViewport());
        }
    }

    private void calculateMaxViewport() {
        // Starts inside out (left and bottom at +MAX, right and top at -MAX), so the first point
        // sets all four edges. The test trace (x 0 to 1990, y 0 down to -4.99) gives left 0, right
        // 1990, top 0, bottom -4.99.
        tempMaximumViewport.set(Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE);
        for (Line line : dataProvider.getLineMarkerChartData().getLines()) {
            for (PointValue value : line.getValues()) {
                tempMaximumViewport.left = Math.min(tempMaximumViewport.left, value.getX());
                tempMaximumViewport.right = Math.max(tempMaximumViewport.right, value.getX());
                tempMaximumViewport.bottom = Math.min(tempMaximumViewport.bottom, value.getY());
                tempMaximumViewport.top = Math.max(tempMaximumViewport.top, value.getY());
            }
        }
        // left stays above right only when no point was seen (no lines, or only empty ones); the
        // fallback is a unit box from 0 to 1 on each axis.
        if (tempMaximumViewport.left > tempMaximumViewport.right) {
            tempMaximumViewport.set(0, 1, 1, 0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        LineChartData data = dataProvider.getLineMarkerChartData();
        for (Line line : data.getLines()) {
            if (line.hasLines()) {
                drawLine(canvas, line);
            }
        }
        // Markers are drawn after every line so they sit on top of the traces, in list order.
        for (DataPoint marker : data.getValues()) {
            // stacked markers are put away for the page or tab in view
            if (marker.isVisible() && !marker.isStacked()) {
                drawMarker(canvas, marker);
            }
        }
    }

    private void drawLine(Canvas canvas, Line line) {
        // A PathCompressor draws its compressed list; any other Line draws its raw values.
        List<PointValue> points = line instanceof PathCompressor
                ? ((PathCompressor) line).getCompressedPoints() : line.getValues();
        if (points == null) {
            return;
        }
        path.reset();
        boolean first = true;
        for (PointValue point : points) {
            // slots that a compressing task has not filled yet are skipped
            if (point == null) {
                continue;
            }
            float rawX = computator.computeRawX(point.getX());
            float rawY = computator.computeRawY(point.getY());
            // The path starts at the first non-null point, so leading empty slots never add a
            // segment from the origin.
            if (first) {
                path.moveTo(rawX, rawY);
                first = false;
            } else {
                path.lineTo(rawX, rawY);
            }
        }
        linePaint.setColor(line.getColor());
        linePaint.setStrokeWidth(ChartUtils.dp2px(density, line.getStrokeWidth()));
        canvas.drawPath(path, linePaint);
    }

    private void drawMarker(Canvas canvas, DataPoint marker) {
        // Markers whose index is past the end of their line are not drawn.
        PointValue point = pointOf(marker);
        if (point == null) {
            return;
        }
        Rect content = computator.getContentRectMinusAllMargins();
        float rawX = computator.computeRawX(point.getX());
        float width = ChartUtils.dp2px(density, marker.getStrokeWidth());
        markerPaint.setColor(marker.getColor());
        // A selected or pressed marker is drawn at twice its stroke width.
        markerPaint.setStrokeWidth(marker.isSelected() || marker.isPressed() ? width * 2 : width);
        markerPaint.setStyle(marker.isFilled() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        float textHeight = markerPaint.getTextSize();
        // Cursor: a full-height vertical line, a box at its top and its name to the right. With 12
        // px text the box is 12 px wide and 18 px tall from content.top, and the name's baseline
        // is 12 px below content.top, starting 12 px right of the line.
        if (marker instanceof LinkedDataPoint) {
            canvas.drawLine(rawX, content.top, rawX, content.bottom, markerPaint);
            canvas.drawRect(rawX - textHeight / 2, content.top, rawX + textHeight / 2, content.top + textHeight * 1.5f, markerPaint);
            drawText(canvas, ((LinkedDataPoint) marker).getName(), rawX + textHeight, content.top + textHeight);
        } else if (marker instanceof LabelDataPoint) {
            LabelDataPoint label = (LabelDataPoint) marker;
            float rawY = computator.computeRawY(label.getOffset());
            float half = label.getLabelWidth() / 2;
            canvas.drawLine(rawX - half, rawY, rawX + half, rawY, markerPaint);
            canvas.drawRect(rawX - textHeight / 2, rawY - textHeight, rawX + textHeight / 2, rawY, markerPaint);
            LinkedDataPoint owner = label.getOwner();
            // A missing owner or name gives empty text instead of a failure.
            drawText(canvas, owner == null || owner.getName() == null ? "" : owner.getName().toLowerCase(), rawX + textHeight, rawY - textHeight / 2);
        } else {
            // Event marker: a circle of radius textHeight / 3 at the sample. Only a SamplePoint
            // shows a number; any other DataPoint gets empty text.
            float rawY = computator.computeRawY(point.getY());
            canvas.drawCircle(rawX, rawY, textHeight / 3, markerPaint);
            String number = marker instanceof SamplePoint ? String.valueOf(((SamplePoint) marker).number) : "";
            drawText(canvas, number, rawX - textHeight / 3, rawY - textHeight);
        }
    }

    private void drawText(Canvas canvas, String text, float x, float y) {
        // Text is always filled, even for an unfilled marker; the marker's style is put back
        // afterwards.
        Paint.Style style = markerPaint.getStyle();
        markerPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(text == null ? "" : text, x, y, markerPaint);
        markerPaint.setStyle(style);
    }

    private PointValue pointOf(DataPoint marker) {
        Line dataSet = marker.getDataSet();
        // A marker with no line, or with an index at or past the line's size, yields null, and
        // callers then skip it.
        if (dataSet == null || marker.getIndex() >= dataSet.getValues().size()) {
            return null;
        }
        return dataSet.getValues().get(marker.getIndex());
    }

    @Override
    public void drawUnclipped(Canvas canvas) {
    }

    /**
     * Selects the line value nearest to the touch, within the touch tolerance.
     */
    @Override
    public boolean checkTouch(float touchX, float touchY) {
        // Cleared first, so a touch that meets no value leaves nothing selected.
        selectedValue.clear();
        // Only points within the tolerance qualify. Because the test is <=, a later point at an
        // equal distance replaces an earlier one.
        float nearest = touchTolerance;
        List<Line> lines = dataProvider.getLineMarkerChartData().getLines();
        for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
            List<PointValue> values = lines.get(lineIndex).getValues();
            for (int valueIndex = 0; valueIndex < values.size(); valueIndex++) {
                PointValue value = values.get(valueIndex);
                float distance = (float) Math.hypot(computator.computeRawX(value.getX()) - touchX,
                        computator.computeRawY(value.getY()) - touchY);
                if (distance <= nearest) {
                    nearest = distance;
                    selectedValue.set(lineIndex, valueIndex, SelectedValue.SelectedValueType.LINE);
                }
            }
        }
        // True only if some value was within reach and set selectedValue above.
        return isTouched();
    }

    /**
     * Starts dragging the flag or cursor under the touch; flags are checked first.
     */
    public boolean startMarkerDrag(float touchX, float touchY) {
        // The previous drag's state is cleared, so a miss leaves nothing being dragged.
        draggedMarker = null;
        markerMoved = false;
        for (DataPoint marker : dataProvider.getLineMarkerChartData().getValues()) {
            PointValue point = pointOf(marker);
            // Skips markers that are hidden, stacked, placed on no sample, or more than the
            // tolerance away in x.
            if (!marker.isVisible() || marker.isStacked() || point == null || Math.abs(computator.computeRawX(point.getX()) - touchX) > touchTolerance) {
                continue;
            }
            // A flag also needs the touch near its offset's height; such a flag is taken at once
            // and ends the search.
            if (marker instanceof LabelDataPoint
                    && Math.abs(computator.computeRawY(((LabelDataPoint) marker).getOffset()) - touchY) <= touchTolerance) {
                draggedMarker = marker;
                break;
            }
            // A cursor matches on x alone, at any height. The first such cursor is kept, but the
            // loop goes on, so a flag later in the list can still win.
            if (marker instanceof LinkedDataPoint && draggedMarker == null) {
                draggedMarker = marker;
            }
        }
        return draggedMarker != null;
    }

    /**
     * Moves the dragged marker to the sample nearest to touchX and reports the marker positions.
     */
    public void dragMarker(float touchX, float touchY) {
        if (draggedMarker == null) {
            return;
        }
        Rect content = computator.getContentRectMinusAllMargins();
        Viewport viewport = computator.getCurrentViewport();
        // Maps the touch pixel linearly back to data x. For example, with viewport 0 to 1990,
        // content left 40 and width 300, a touch at 190 gives 150 × 1990 / 300 = 995.
        float x = viewport.left + (touchX - content.left) * viewport.width() / content.width();
        // The drag began only on a marker that pointOf could place, so its line is present here.
        List<PointValue> values = draggedMarker.getDataSet().getValues();
        int index = ValueUtils.findNearestIndex(x, values);
        // Staying on the same sample changes nothing: no report is made and markerMoved stays
        // false.
        if (index == draggedMarker.getIndex()) {
            return;
        }
        markerMoved = true;
        draggedMarker.setIndex(index);
        // A flag's dash moves to the trace height at its new sample.
        if (draggedMarker instanceof LabelDataPoint) {
            ((LabelDataPoint) draggedMarker).setOffset(values.get(index).getY());
        }
        // Reports after each step to a new sample, not only when the drag ends; the test shows the
        // listener receiving every marker's index in list order.
        dataProvider.getLineMarkerChartData().notifySelection();
    }

    /**
     * Ends a drag; a touch that did not move the marker toggles its fill.
     */
    public void stopMarkerDrag() {
        // A touch that never moved the marker is treated as a tap and toggles its fill; a real
        // drag leaves the fill unchanged.
        if (draggedMarker != null && !markerMoved) {
            draggedMarker.setFilled(!draggedMarker.isFilled());
            LineChartData.DataChangeListener listener = dataProvider.getLineMarkerChartData().getChangeListener();
            // Data with no change listener set just takes the new fill silently.
            if (listener != null) {
                listener.onDataChanged();
            }
        }
        // Cleared in both cases, which ends the drag.
        draggedMarker = null;
    }

    public boolean isMarkerDragging() {
        return draggedMarker != null;
    }

    /**
     * Re-runs the compression for the density now visible.
     */
    public void onZoomFinished() {
        updatePixelWidth();
    }

    private void updatePixelWidth() {
        Viewport current = computator.getCurrentViewport();
        Viewport maximum = computator.getMaximumViewport();
        int width = computator.getContentRectMinusAllMargins().width();
        // Skipped before layout (zero width) or for an empty viewport, which also avoids a
        // division by zero below.
        if (width <= 0 || current.width() <= 0) {
            return;
        }
        // The pixels the whole data range would span at the current zoom: 300 px of content with a
        // maximum width of 1990 and a current width of 199 (10× zoom) gives 3000.
        int pixelWidth = (int) (width * maximum.width() / current.width());
        for (Line line : dataProvider.getLineMarkerChartData().getLines()) {
            // Lines with no executor are left uncompressed.
            if (line instanceof PathCompressor && ((PathCompressor) line).executor != null) {
                ((PathCompressor) line).setPixelWidth(pixelWidth);
            }
        }
    }
}
