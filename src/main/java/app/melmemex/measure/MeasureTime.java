/*
 * Wraps a duration in whole seconds and builds its label once by appending "s", so 30 gives "30s".
 * equals and hashCode look only at second.
 */
package app.melmemex.measure;

public final class MeasureTime implements MeasureUnit {
    public MeasureTime(int second) {
        this.second = second;
        this.label = this.second + "s";
    }

    @Override // app.melmemex.measure.MeasureUnit
    public String getLabel() {
        return this.label;
    }

    public final int getSecond() {
        return this.second;
    }

    @Override
    public String toString() {
        return "MeasureTime(second=" + this.second + ")";
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.second;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof MeasureTime) && this.second == ((MeasureTime) obj).second;
        }
        return true;
    }

    public final int second;
    public final String label;
}
