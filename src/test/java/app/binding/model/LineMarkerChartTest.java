/*
 * Robolectric tests on a 360×640 dp mdpi screen with native graphics. setUp inflates content_main,
 * loads one 200-sample trace with cursors A and B, flags a and b and one event, and waits for the
 * main looper. The first test checks pixel colours in a rendered bitmap, the second drives cursor
 * drags and taps with MotionEvents, and the third runs PathCompressor's queued tasks by hand to
 * check which value list wins.
 */
package app.binding.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.activity.ComponentActivity;
import androidx.databinding.DataBindingUtil;

import app.ui.binding.ChartActivityBinding;

import com.velsalor.otdrassistant.R;
import com.velsalor.otdrassistant.customizedView.helloCharts.LineMarkerChartView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.util.ChartUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 1, 8 and 9: the chart draws the trace and its markers, and a marker follows a drag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LineMarkerChartTest {
    private LineMarkerChartView chart;
    private LineChartData data;
    private PathCompressor line;
    private LinkedDataPoint markerA;
    private LinkedDataPoint markerB;
    /**
     * Every index list passed to the selection listener, appended in order.
     */
    private List<Integer> reported;

    @Before
    public void setUp() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        ChartActivityBinding binding = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.content_main, null, false);
        activity.setContentView(binding.getRoot());
        chart = binding.getRoot().findViewById(R.id.chart);

        List<PointValue> values = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            // x runs from 0 to 1990 in steps of 10; y falls 0.01 per sample, with a 3 dB drop
            // after sample 100 (i = 100 gives -1.0, i = 101 gives -4.01). The event at 101 sits
            // just past the drop.
            values.add(new PointValue(i * 10f, -0.01f * i - (i > 100 ? 3 : 0)));
        }
        line = new PathCompressor();
        line.setColor(ChartUtils.COLOR_RED);
        line.setValues(values);
        LabelDataPoint flagA = new LabelDataPoint(line, 30);
        LabelDataPoint flagB = new LabelDataPoint(line, 150);
        // Offsets match the sample heights, so each flag's dash lies on the trace.
        flagA.setOffset(values.get(30).getY());
        flagB.setOffset(values.get(150).getY());
        markerA = new LinkedDataPoint(line, 50);
        markerA.setName("A");
        markerA.setColor(ChartUtils.COLOR_BLUE);
        markerA.setLabel(flagA);
        markerB = new LinkedDataPoint(line, 170);
        markerB.setName("B");
        // B keeps the default colour, which the drawing test checks as DEFAULT_COLOR.
        markerB.setLabel(flagB);
        SamplePoint event = new SamplePoint(line, 101);
        event.number = 1;
        event.setColor(ChartUtils.COLOR_GREEN);

        data = new LineChartData();
        List<Line> lines = new ArrayList<>();
        lines.add(line);
        data.setLines(lines);
        // The order of this list sets the order of reported indices: flag a, flag b, A, B, event.
        List<DataPoint> markers = new ArrayList<>();
        markers.add(flagA);
        markers.add(flagB);
        markers.add(markerA);
        markers.add(markerB);
        markers.add(event);
        data.setValues(markers);
        data.setAxisXBottom(new Axis().setName("m"));
        data.setAxisYLeft(new Axis().setHasLines(true).setName("dB"));
        reported = new ArrayList<>();
        // addAll appends each report, so reported holds every report in turn.
        data.setSelectionListener(reported::addAll);
        chart.setLineMarkerChartData(data);
        // Runs pending main-thread work such as layout before any test reads sizes or pixels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pixel column of a sample, rounded to a whole pixel for getPixel.
     */
    private int rawX(int index) {
        return Math.round(chart.getChartComputator().computeRawX(line.getValues().get(index).getX()));
    }

    /**
     * True if any pixel in the column over the full content height has exactly this colour.
     */
    private boolean columnHas(Bitmap bitmap, int x, int color, Rect content) {
        for (int y = content.top; y < content.bottom; y++) {
            if (bitmap.getPixel(x, y) == color) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks within 2 px above and below rawY in one column.
     */
    private boolean near(Bitmap bitmap, int x, float rawY, int color) {
        for (int y = Math.round(rawY) - 2; y <= Math.round(rawY) + 2; y++) {
            if (bitmap.getPixel(x, y) == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawsTraceMarkersAndEvents() {
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        ChartComputator computator = chart.getChartComputator();
        Rect content = computator.getContentRectMinusAllMargins();

        // A full-height cursor line lets a single column scan find it at any height.
        assertTrue("cursor A", columnHas(bitmap, rawX(50), ChartUtils.COLOR_BLUE, content));
        assertTrue("cursor B", columnHas(bitmap, rawX(170), ChartUtils.DEFAULT_COLOR, content));
        assertTrue("event marker", columnHas(bitmap, rawX(101), ChartUtils.COLOR_GREEN, content));
        // Checked 20 px right of flag a, on its dash. This passes only if half the label width
        // reaches 20 px, beyond the 6 px half-width of its box.
        assertTrue("flag a", near(bitmap, rawX(30) + 20, computator.computeRawY(line.getValues().get(30).getY()), ChartUtils.DEFAULT_COLOR));
        assertTrue("trace", near(bitmap, rawX(80), computator.computeRawY(line.getValues().get(80).getY()), ChartUtils.COLOR_RED));
        boolean axisLabels = false;
        // The bitmap starts transparent (0), so any non-zero pixel left of the content area counts
        // as axis labels.
        for (int x = 0; x < content.left; x++) {
            for (int y = content.top; y < content.bottom; y++) {
                axisLabels |= bitmap.getPixel(x, y) != 0;
            }
        }
        assertTrue("axis labels", axisLabels);
    }

    @Test
    public void draggedMarkerSnapsToTheNearestSampleAndReportsPositions() {
        // Centre height keeps the touch away from the flags' heights, so it meets cursor A by x
        // alone.
        int y = chart.getChartComputator().getContentRectMinusAllMargins().centerY();
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rawX(50), y, 0));
        // Moves to 1 px right of sample 110; the drag re-snaps to a sample index.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, rawX(110) + 1, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, rawX(110) + 1, y, 0));

        // ValueUtils.findNearestIndex snaps to an end of the segment under the pointer
        int index = markerA.getIndex();
        assertTrue(String.valueOf(index), index == 110 || index == 111);
        // Flags, B and the event keep their indices; only A's changes. One report is expected, so
        // the single move reports once.
        assertEquals(List.of(30, 150, index, 170, 101), reported);

        // a tap on a cursor picks it: its fill toggles and the data reports the change
        int[] changes = {0};
        // A one-element array lets the lambda change the count.
        data.setChangeListener(() -> changes[0]++);
        // Down and up at B with no move count as a tap: B's fill goes from off to on, and the
        // change listener fires once.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, rawX(170), y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, rawX(170), y, 0));
        assertTrue(markerB.isFilled());
        assertEquals(1, changes[0]);
    }

    /**
     * 1000 samples falling 0.001 per step from level, so a level of -5 gives every y ≤ -5.
     */
    private static List<PointValue> trace(float level) {
        List<PointValue> values = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            values.add(new PointValue(i, level - 0.001f * i));
        }
        return values;
    }

    @Test
    public void compressorShowsTheNewestList() {
        PathCompressor compressor = new PathCompressor();
        List<PointValue> first = trace(0);
        compressor.setValues(first);
        // no executor yet: the list is drawn as it is
        compressor.setPixelWidth(100);
        assertSame(first, compressor.getCompressedPoints());

        List<Runnable> tasks = new ArrayList<>();
        // execute only queues each task, so the test decides when, and in what order, they run.
        compressor.setExecutor(new ThreadPoolExecutor(4, 4, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
            @Override
            public void execute(Runnable task) {
                tasks.add(task);
            }
        });
        compressor.setValues(first);
        // Runs just the first queued task before the newer list arrives.
        tasks.remove(0).run();
        // a new trace arrives while the first one is being compressed
        compressor.setValues(trace(-5));
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
        // 100 points match the pixel width of 100, and every one comes from the newer trace.
        assertEquals(100, compressor.getCompressedPoints().size());
        for (PointValue point : compressor.getCompressedPoints()) {
            assertTrue(String.valueOf(point.getY()), point.getY() <= -5);
        }

        // 50 values, fewer than the width of 100, come back as the same list object.
        List<PointValue> shorter = first.subList(0, 50);
        compressor.setValues(shorter);
        assertSame(shorter, compressor.getCompressedPoints());
    }
}
