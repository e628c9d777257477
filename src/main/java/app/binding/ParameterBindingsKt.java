/*
 * Static binding adapters that push measurement values and a check callback into a ParameterView.
 */
package app.binding;

import app.melmemex.measure.MeasureMode;
import app.melmemex.measure.MeasureUnit;

import com.velsalor.otdrassistant.customizedView.ParameterView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ParameterBindingsKt {

    public static final void bindEnabled(ParameterView view, MeasureUnit value) {
        // The cast requires the bound MeasureUnit to be a MeasureMode. The view is enabled only
        // while that mode is 0.
        view.setEnabled(((MeasureMode) value).getMode() == 0);
    }

    public static final void bindParamValue(ParameterView view, MeasureUnit value) {
        // The value is stored first so that updateValueText shows the new value.
        view.setParamValue(value);
        view.updateValueText();
    }

    public static final void bindParamChecked(ParameterView view, Function1<? super MeasureUnit, Unit> paramCheck) {
        view.setParamCheck(paramCheck);
    }
}
