/*
 * A measurement-mode setting whose label is a localized string read once in the constructor. Mode
 * 1 gets the R.string.auto text, and every other mode gets the R.string.Manual text. equals,
 * hashCode and toString use only mode, so two instances with the same mode are equal even if their
 * labels were read under different locales. It shares the MeasureUnit label contract with
 * MeasureTime, PulseWidth, Range and Wavelength.
 */
package app.melmemex.measure;

import android.content.Context;

import com.velsalor.basicmodule.BasicMyApp;
import com.velsalor.otdrassistant.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MeasureMode implements MeasureUnit {
    public MeasureMode() {
        // Mask bit 1 replaces the 0 passed here with 1, so the no-argument form builds mode 1.
        this(0, 1, null);
    }

    public MeasureMode(int mode) {
        this.mode = mode;
        if (this.mode == 1) {
            // The application context must already be available. If getAppContext returns null,
            // construction throws a null-pointer exception instead of leaving label unset.
            Context context = BasicMyApp.companion.getAppContext();
            if (context != null) {
                String label = context.getString(R.string.auto);
                Intrinsics.checkExpressionValueIsNotNull(label, "BasicMyApp.context!!.getString(R.string.auto)");
                this.label = label;
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Context context = BasicMyApp.companion.getAppContext();
        if (context != null) {
            String label = context.getString(R.string.Manual);
            Intrinsics.checkExpressionValueIsNotNull(label, "BasicMyApp.context!!.getString(R.string.Manual)");
            this.label = label;
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    public MeasureMode(int mode, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 1 : mode);
    }

    @Override // app.melmemex.measure.MeasureUnit
    public String getLabel() {
        return this.label;
    }

    public final int getMode() {
        return this.mode;
    }

    @Override
    public String toString() {
        return "MeasureMode(mode=" + this.mode + ")";
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Uses mode itself as the hash, which is consistent with equals comparing only mode.
        return this.mode;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof MeasureMode) && this.mode == ((MeasureMode) obj).mode;
        }
        return true;
    }

    public final int mode;
    public final String label;
}
