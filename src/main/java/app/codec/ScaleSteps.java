/*
 * Maps a measuring range to the pulse widths offered for it, to a default pulse width, and to the
 * list of ranges offered beside it. Each method takes the same integer range and matches it
 * against fixed values from 100 to 80000. Any other value falls into a fallback case. stepFor
 * picks the default, toScaleValue wraps it, and getScaleList gives the full choice list; for every
 * matched range and for the fallback, the default is one of the listed widths.
 */
package app.codec;

import app.melmemex.measure.MeasureUnit;
import app.melmemex.measure.PulseWidth;
import app.melmemex.measure.Range;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ScaleSteps {
    /**
     * Example: range 20000 makes stepFor return 250, so this returns PulseWidth(250).
     */
    public static final PulseWidth toScaleValue(int range) {
        return new PulseWidth(stepFor(range));
    }

    public static final List<MeasureUnit> getScaleList(int range) {
        // Groups: 100, 500 and 1000 offer 5 to 100; 2500 offers 5 to 1000; 5000, 10000 and 20000
        // offer 5 to 2500; 40000 offers 5 to 5000; 60000 offers 5 to 10000; 80000 offers 100 to
        // 20000; any other range gets 5 to 100.
        return range != 100 && range != 500 && range != 1000 ? range != 2500 ? range != 5000 && range != 10000 && range != 20000 ? range != 40000 ? range != 60000 ? range != 80000 ? CollectionsKt.listOf(new PulseWidth[]{new PulseWidth(5), new PulseWidth(10), new PulseWidth(25), new PulseWidth(50), new PulseWidth(100)}) : CollectionsKt.listOf(new PulseWidth[]{new PulseWidth(100), new PulseWidth(250), new PulseWidth(500), new PulseWidth(1000), new PulseWidth(2500), new PulseWidth(5000), new PulseWidth(10000), new PulseWidth(20000)}) : CollectionsKt.listOf(new PulseWidth[]{new PulseWidth(5), new PulseWidth(10), new PulseWidth(25), new PulseWidth(50), new PulseWidth(100), new PulseWidth(250), new PulseWidth(500), new PulseWidth(1000), new PulseWidth(2500), new PulseWidth(5000), new PulseWidth(10000)}) : CollectionsKt.listOf(new PulseWidth[]{new PulseWidth(5), new PulseWidth(10), new PulseWidth(25), new PulseWidth(50), new PulseWidth(100), new PulseWidth(250), new PulseWidth(500), new PulseWidth(1000), new PulseWidth(2500), new PulseWidth(5000)}) : CollectionsKt.listOf(new PulseWidth[]{new PulseWidth(5), new PulseWidth(10), new PulseWidth(25), new PulseWidth(50), new PulseWidth(100), new PulseWidth(250), new PulseWidth(500), new PulseWidth(1000), new PulseWidth(2500)}) : CollectionsKt.listOf(new PulseWidth[]{new PulseWidth(5), new PulseWidth(10), new PulseWidth(25), new PulseWidth(50), new PulseWidth(100), new PulseWidth(250), new PulseWidth(500), new PulseWidth(1000)}) : CollectionsKt.listOf(new PulseWidth[]{new PulseWidth(5), new PulseWidth(10), new PulseWidth(25), new PulseWidth(50), new PulseWidth(100)});
    }

    public static final int stepFor(int range) {
        // Mapping: 100 and 500 give 5, 1000 gives 25, 2500 and 5000 give 50, 10000 gives 100,
        // 20000 gives 250, 40000 gives 500, 60000 gives 1000, 80000 gives 2500, and any other
        // range gives 5.
        return (range == 100 || range == 500) ? 5 : range != 1000 ? (range == 2500 || range == 5000) ? 50 : range != 10000 ? range != 20000 ? range != 40000 ? range != 60000 ? range != 80000 ? 5 : 2500 : 1000 : 500 : 250 : 100 : 25;
    }

    public static final List<Range> getRangeOptions(int range) {
        // The list starts at 100 and ends at 40000, except for 60000 and 80000, which extend it to
        // end at that range. 40000 and unmatched values give the same eight entries.
        return range != 40000 ? range != 60000 ? range != 80000 ? CollectionsKt.listOf(new Range[]{new Range(100), new Range(500), new Range(1000), new Range(2500), new Range(5000), new Range(10000), new Range(20000), new Range(40000)}) : CollectionsKt.listOf(new Range[]{new Range(100), new Range(500), new Range(1000), new Range(2500), new Range(5000), new Range(10000), new Range(20000), new Range(40000), new Range(60000), new Range(80000)}) : CollectionsKt.listOf(new Range[]{new Range(100), new Range(500), new Range(1000), new Range(2500), new Range(5000), new Range(10000), new Range(20000), new Range(40000), new Range(60000)}) : CollectionsKt.listOf(new Range[]{new Range(100), new Range(500), new Range(1000), new Range(2500), new Range(5000), new Range(10000), new Range(20000), new Range(40000)});
    }
}
