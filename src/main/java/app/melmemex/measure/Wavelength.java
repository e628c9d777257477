/*
 * Wraps a wavelength in whole nanometers and builds its label once by appending "nm", so 1310
 * gives "1310nm". equals and hashCode use only nanometer.
 */
package app.melmemex.measure;

public final class Wavelength implements MeasureUnit {
    public Wavelength(int nanometer) {
        this.nanometer = nanometer;
        this.label = this.nanometer + "nm";
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    public final int getNanometer() {
        return this.nanometer;
    }

    @Override
    public String toString() {
        return "Wavelength(nanometer=" + this.nanometer + ")";
    }

    @Override
    public int hashCode() {
        return this.nanometer;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Wavelength) && this.nanometer == ((Wavelength) obj).nanometer;
        }
        return true;
    }

    public final int nanometer;
    public final String label;
}
