/*
 * Wraps a distance range in meters and builds its label once. Values under 1000 print as meters,
 * so 500 gives "500m". Larger values print as kilometers through
 * NumberFormatter.trimTrailingZeros. equals and hashCode use only the meter count.
 */
package app.melmemex.measure;

import app.util2.NumberFormatter;

public final class Range implements MeasureUnit {
    public Range(int meter) {
        this.meter = meter;
        StringBuilder sb;
        if (this.meter < 1000) {
            sb = new StringBuilder();
            sb.append(this.meter);
            sb.append('m');
        } else {
            sb = new StringBuilder();
            // Division by 1000.0 yields a double, so 1500 gives the text "1.5" and 2000 gives
            // "2.0" before trimming.
            sb.append(NumberFormatter.trimTrailingZeros(String.valueOf(this.meter / 1000.0)));
            sb.append("km");
        }
        this.label = sb.toString();
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    public final int getMeter() {
        return this.meter;
    }

    @Override
    public String toString() {
        return "Range(meter=" + this.meter + ")";
    }

    @Override 
    public int hashCode() {
        return this.meter;
    }

    @Override 
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Range) && this.meter == ((Range) obj).meter;
        }
        return true;
    }

    public final int meter;
    public final String label;
}
