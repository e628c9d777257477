/*
 * Shared contract for setting values that can supply a ready-made display label.
 */
package app.melmemex.measure;

public interface MeasureUnit {
    String getLabel();
}
