package app.binding;

import app.melmemex.measure.MeasureMode;
import app.melmemex.measure.MeasureUnit;

import com.velsalor.otdrassistant.customizedView.ParameterView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Each method takes the target view as its first parameter, in the form of an extension function.
 */
public final class ParameterBindingsKt {

    public static final void bindEnabled(ParameterView $this$bindEnabled, MeasureUnit value) {
        // value must be a MeasureMode or the cast throws ClassCastException. The view is enabled
        // only when the mode is 0.
        $this$bindEnabled.setEnabled(((MeasureMode) value).getMode() == 0);
    }

    public static final void bindParamValue(ParameterView $this$bindParamValue, MeasureUnit value) {
        $this$bindParamValue.setParamValue(value);
        // The text is refreshed after setParamValue so it shows the new value.
        $this$bindParamValue.updateValueText();
    }

    public static final void bindParamChecked(ParameterView $this$bindParamChecked, Function1<? super MeasureUnit, Unit> paramCheck) {
        $this$bindParamChecked.setParamCheck(paramCheck);
    }
}
