/*
 * Checks ScaleSteps' tables: the pulse-width choices for a range in metres and its default, the
 * range options bounded by a device's maximum range, and labels that drop trailing zeros. Ranges
 * are labelled in m or km and pulse widths in μs, so Range(2500) reads 2.5km and PulseWidth(1500)
 * reads 1.5μs.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.melmemex.measure.MeasureUnit;
import app.melmemex.measure.PulseWidth;
import app.melmemex.measure.Range;

import java.util.List;

import org.junit.Test;

/** Job 3: the range sets the pulse-width choices; the device's maximum range limits the ranges. */
public class ScaleStepsTest {

    @Test
    public void rangeSetsPulseWidthChoicesAndDefault() {
        List<MeasureUnit> widths = ScaleSteps.getScaleList(2500);
        assertEquals(new PulseWidth(5), widths.get(0));
        assertEquals(new PulseWidth(1000), widths.get(widths.size() - 1));
        // The default pulse width for a range must be among that range's choices.
        assertTrue(widths.contains(ScaleSteps.toScaleValue(2500)));
        assertEquals(new PulseWidth(20000), ScaleSteps.getScaleList(80000).get(7));
        // A range of 12345 m yields five choices.
        assertEquals(5, ScaleSteps.getScaleList(12345).size());
    }

    @Test
    public void maximumRangeLimitsRangeOptions() {
        List<Range> ranges = ScaleSteps.getRangeOptions(60000);
        assertEquals(new Range(60000), ranges.get(ranges.size() - 1));
        List<Range> unknown = ScaleSteps.getRangeOptions(30000);
        // A maximum of 30000 still gives options ending at 40000.
        assertEquals(new Range(40000), unknown.get(unknown.size() - 1));
    }

    @Test
    public void labelsTrimTrailingZeros() {
        assertEquals("2.5km", new Range(2500).getLabel());
        assertEquals("1km", new Range(1000).getLabel());
        assertEquals("500m", new Range(500).getLabel());
        assertEquals("1.5\u03bcs", new PulseWidth(1500).getLabel());
        assertEquals("10\u03bcs", new PulseWidth(10000).getLabel());
    }
}
