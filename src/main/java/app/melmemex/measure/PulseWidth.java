/*
 * Wraps a pulse width in nanoseconds and builds its display label once in the constructor. From
 * 1000 ns up the label is in microseconds, and below that in nanoseconds. equals and hashCode use
 * only the nanosecond count.
 */
package app.melmemex.measure;

import app.util2.NumberFormatter;

public final class PulseWidth implements MeasureUnit {
    public PulseWidth(int nanosecond) {
        this.nanosecond = nanosecond;
        StringBuilder builder;
        if (this.nanosecond >= 1000) {
            // Exact multiples of 1000 print as whole microseconds, so 2000 gives "2μs".
            if (nanosecond >= 1000 && nanosecond % 1000 == 0) {
                builder = new StringBuilder();
                builder.append(this.nanosecond / 1000);
                builder.append("\u03bcs");
            } else if (this.nanosecond < 1000 || nanosecond % 1000 == 0) {
                builder = new StringBuilder();
                builder.append(this.nanosecond);
                builder.append("ns");
            } else {
                builder = new StringBuilder();
                // Other values of 1000 or more are divided as doubles, so 2500 gives the text
                // "2.5". That text passes through NumberFormatter.trimTrailingZeros before "μs" is
                // appended.
                builder.append(NumberFormatter.trimTrailingZeros(String.valueOf(this.nanosecond / 1000.0)));
                builder.append("\u03bcs");
            }
        } else {
            // Values under 1000, including zero and negatives, print as plain nanoseconds, so 100
            // gives "100ns".
            builder = new StringBuilder();
            builder.append(this.nanosecond);
            builder.append("ns");
        }
        this.label = builder.toString();
    }

    @Override // app.melmemex.measure.MeasureUnit
    public String getLabel() {
        return this.label;
    }

    public final int getNanosecond() {
        return this.nanosecond;
    }

    @Override
    public String toString() {
        return "PulseWidth(nanosecond=" + this.nanosecond + ")";
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.nanosecond;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof PulseWidth) && this.nanosecond == ((PulseWidth) obj).nanosecond;
        }
        return true;
    }

    public final int nanosecond;
    public final String label;
}
