/*
 * Edits seven numeric parameters shown under a 1310nm tab and a 1550nm tab, and hands them back as
 * a map of named doubles. onCreate creates the shared focus listener first and then calls
 * setUpViews. setUpViews inflates the layout, registers the seven fields in inputFields and
 * attaches that listener to each, so those two steps must stay in this order. setParams fills the
 * fields from a map with the same keys the OK button produces. validateInput checks one field
 * against its own range and marks it on failure. OK validates every field, passes the parsed map
 * to resultCallback and cancels, while reset restores default text and clears marks.
 */
package app.melmemex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.velsalor.otdrassistant.R;

import app.util2.DecimalFormatter;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SettingsDialog extends Dialog {
    /**
     * Shared by all seven fields and assigned in onCreate; setUpViews throws an
     * UninitializedPropertyAccessException if it is still null when attaching it.
     */
    public View.OnFocusChangeListener onFocusChangeListener;
    /**
     * Filled by setUpViews, and each call appends the seven fields again; clearErrors walks this
     * list.
     */
    public final List<EditText> inputFields = new ArrayList<>();
    /**
     * Receives the parsed values when OK succeeds; it is invoked without a null check.
     */
    public Function1<? super Map<String, Double>, Unit> resultCallback;

    public SettingsDialog(Context context, Function1<? super Map<String, Double>, Unit> callback) {
        this(context, callback, 0);
    }

    public SettingsDialog(Context context, Function1<? super Map<String, Double>, Unit> callback, int themeResId) {
        super(context, themeResId);
        this.resultCallback = callback;
    }

    // Removes the error marks from all input fields.
    public final void clearErrors() {
        for (EditText editText : inputFields) {
            editText.setError(null);
        }
    }

    // Fills the input fields with the given values; every key must be present.
    public final void setParams(Map<String, Double> params) {
        // Fields are filled one key at a time, so a missing entry throws NullPointerException
        // after the earlier fields have already been written. The second formatDecimal argument
        // differs per field: 5 for both refractive rates, 2 for splice loss and 1 for the others.
        // Call only after onCreate, because the fields are found by id in the inflated layout.
        EditText refractRate1310 = (EditText) findViewById(R.id.refract_rate_1310_editText);
        Double refractRate1310Value = params.get("refractive_rate_1310");
        if (refractRate1310Value == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        refractRate1310.setText(DecimalFormatter.formatDecimal(refractRate1310Value.doubleValue(), 5));
        EditText refractRate1550 = (EditText) findViewById(R.id.refract_rate_1550_editText);
        Double refractRate1550Value = params.get("refractive_rate_1550");
        if (refractRate1550Value == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        refractRate1550.setText(DecimalFormatter.formatDecimal(refractRate1550Value.doubleValue(), 5));
        EditText scatterCoef1310 = (EditText) findViewById(R.id.scatter_coef_1310_editText);
        Double scatterCoef1310Value = params.get("scatter_coefficient_1310");
        if (scatterCoef1310Value == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        scatterCoef1310.setText(DecimalFormatter.formatDecimal(scatterCoef1310Value.doubleValue(), 1));
        EditText scatterCoef1550 = (EditText) findViewById(R.id.scatter_coef_1550_editText);
        Double scatterCoef1550Value = params.get("scatter_coefficient_1550");
        if (scatterCoef1550Value == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        scatterCoef1550.setText(DecimalFormatter.formatDecimal(scatterCoef1550Value.doubleValue(), 1));
        EditText spliceLoss = (EditText) findViewById(R.id.splice_loss_editText);
        Double spliceLossValue = params.get("splice_loss");
        if (spliceLossValue == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        spliceLoss.setText(DecimalFormatter.formatDecimal(spliceLossValue.doubleValue(), 2));
        EditText reflThreshold = (EditText) findViewById(R.id.refl_threshold_editText);
        Double reflThresholdValue = params.get("reflection_threshold");
        if (reflThresholdValue == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        reflThreshold.setText(DecimalFormatter.formatDecimal(reflThresholdValue.doubleValue(), 1));
        EditText endThreshold = (EditText) findViewById(R.id.end_threshold_editText);
        Double endThresholdValue = params.get("end_threshold");
        if (endThresholdValue == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        endThreshold.setText(DecimalFormatter.formatDecimal(endThresholdValue.doubleValue(), 1));
    }

    /**
     * Returns false without marking anything for a view that is not an EditText, or for text that
     * Double.parseDouble rejects, such as "1,5" or "abc". Blank text gets the input_numbers error.
     * Any other text is parsed, and the field is matched by equality against each known id and
     * then checked against that field's range.
     */
    public final boolean validateInput(View view) {
        EditText field;
        String error;
        if (!(view instanceof EditText)) {
            return false;
        }
        try {
            String text = ((EditText) view).getText().toString();
            if (text != null) {
                if (!StringsKt.isBlank(text)) {
                    double value = Double.parseDouble(text);
                    // Both bounds are inclusive. For example, 1.5 lies within [1, 9.99999], so the
                    // error is cleared and true is returned, while 70 for a scatter coefficient is
                    // above 69.9 and gets scatter_coef_out.
                    if (Intrinsics.areEqual(view, findViewById(R.id.refract_rate_1310_editText))) {
                        if (value < 1 || value > 9.99999) {
                            field = (EditText) view;
                            error = getContext().getString(R.string.refractive_rate_out);
                        } else {
                            field = (EditText) view;
                            error = null;
                        }
                    } else if (Intrinsics.areEqual(view, findViewById(R.id.refract_rate_1550_editText))) {
                        if (value < 1 || value > 9.99999) {
                            field = (EditText) view;
                            error = getContext().getString(R.string.refractive_rate_out);
                        } else {
                            field = (EditText) view;
                            error = null;
                        }
                    } else if (Intrinsics.areEqual(view, findViewById(R.id.scatter_coef_1310_editText))) {
                        if (value < 40 || value > 69.9) {
                            field = (EditText) view;
                            error = getContext().getString(R.string.scatter_coef_out);
                        } else {
                            field = (EditText) view;
                            error = null;
                        }
                    } else if (Intrinsics.areEqual(view, findViewById(R.id.scatter_coef_1550_editText))) {
                        if (value < 40 || value > 69.9) {
                            field = (EditText) view;
                            error = getContext().getString(R.string.scatter_coef_out);
                        } else {
                            field = (EditText) view;
                            error = null;
                        }
                    } else if (Intrinsics.areEqual(view, findViewById(R.id.splice_loss_editText))) {
                        if (value < 0.01 || value > 2.0) {
                            field = (EditText) view;
                            error = getContext().getString(R.string.splice_loss_out);
                        } else {
                            field = (EditText) view;
                            error = null;
                        }
                    } else if (Intrinsics.areEqual(view, findViewById(R.id.refl_threshold_editText))) {
                        if (value < 20.0 || value > 75.0) {
                            field = (EditText) view;
                            error = getContext().getString(R.string.refl_threshold_out);
                        } else {
                            field = (EditText) view;
                            error = null;
                        }
                    } else if (!Intrinsics.areEqual(view, findViewById(R.id.end_threshold_editText))) {
                        return true;
                    } else {
                        if (value < 0.1 || value > 15.0) {
                            field = (EditText) view;
                            error = getContext().getString(R.string.end_threshold_out);
                        } else {
                            field = (EditText) view;
                            error = null;
                        }
                    }
                    // Setting null removes an earlier mark, so a corrected value loses its error
                    // once it is revalidated.
                    field.setError(error);
                    // Valid only when no error message was set.
                    return error == null;
                }
            }
            ((EditText) view).setError(getContext().getString(R.string.input_numbers));
            return false;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    public final void setUpViews() {
        setContentView(R.layout.dialog_advanced_settings);
        TabHost tabHost = findViewById(R.id.tabHost);
        // setup() must come before addTab because this TabHost is not hosted by a TabActivity.
        tabHost.setup();
        TabHost.TabSpec tab1310 = tabHost.newTabSpec("Tab1310");
        tab1310.setContent(R.id.w1310_tab);
        tab1310.setIndicator("1310nm");
        tabHost.addTab(tab1310);
        TabHost.TabSpec tab1550 = tabHost.newTabSpec("Tab1550");
        tab1550.setContent(R.id.w1550_tab);
        tab1550.setIndicator("1550nm");
        tabHost.addTab(tab1550);
        TabWidget tabWidget = tabHost.getTabWidget();
        // Clearing the transformation method shows each title exactly as given, e.g. "1310nm",
        // instead of transformed, such as into capitals.
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            ((TextView) tabWidget.getChildTabViewAt(i).findViewById(android.R.id.title)).setTransformationMethod(null);
        }

        // These are the same seven fields that setParams, validateInput, the OK handler and the
        // reset handler address by id.
        this.inputFields.add(findViewById(R.id.refract_rate_1310_editText));
        this.inputFields.add(findViewById(R.id.refract_rate_1550_editText));
        this.inputFields.add(findViewById(R.id.scatter_coef_1310_editText));
        this.inputFields.add(findViewById(R.id.scatter_coef_1550_editText));
        this.inputFields.add(findViewById(R.id.splice_loss_editText));
        this.inputFields.add(findViewById(R.id.refl_threshold_editText));
        this.inputFields.add(findViewById(R.id.end_threshold_editText));

        Iterator<EditText> iterator = this.inputFields.iterator();
        while (iterator.hasNext()) {
            EditText field = iterator.next();
            View.OnFocusChangeListener listener = onFocusChangeListener;
            if (listener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("onFocusChangeListener");
                throw null;
            }
            field.setOnFocusChangeListener(listener);
        }
        ((TextView) findViewById(R.id.ok_textView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // && stops at the first failing field, so later fields are neither checked nor
                // marked on that click. Nothing is sent or closed until all seven pass.
                if (validateInput(findViewById(R.id.refract_rate_1310_editText))
                        && validateInput(findViewById(R.id.refract_rate_1550_editText))
                        && validateInput(findViewById(R.id.scatter_coef_1310_editText))
                        && validateInput(findViewById(R.id.scatter_coef_1550_editText))
                        && validateInput(findViewById(R.id.splice_loss_editText))
                        && validateInput(findViewById(R.id.refl_threshold_editText))
                        && validateInput(findViewById(R.id.end_threshold_editText))) {
                    // Each field is parsed a second time; validation has already ensured that the
                    // text is non-blank and parseable. The keys match the ones setParams reads, so
                    // a delivered map can be passed back into setParams.
                    SettingsDialog.this.resultCallback.invoke(MapsKt.mapOf(
                            TuplesKt.to("refractive_rate_1310",
                                    Double.parseDouble(((EditText) findViewById(R.id.refract_rate_1310_editText)).getText().toString())),
                            TuplesKt.to("refractive_rate_1550",
                                    Double.parseDouble(((EditText) findViewById(R.id.refract_rate_1550_editText)).getText().toString())),
                            TuplesKt.to("scatter_coefficient_1310",
                                    Double.parseDouble(((EditText) findViewById(R.id.scatter_coef_1310_editText)).getText().toString())),
                            TuplesKt.to("scatter_coefficient_1550",
                                    Double.parseDouble(((EditText) findViewById(R.id.scatter_coef_1550_editText)).getText().toString())),
                            TuplesKt.to("splice_loss",
                                    Double.parseDouble(((EditText) findViewById(R.id.splice_loss_editText)).getText().toString())),
                            TuplesKt.to("reflection_threshold",
                                    Double.parseDouble(((EditText) findViewById(R.id.refl_threshold_editText)).getText().toString())),
                            TuplesKt.to("end_threshold",
                                    Double.parseDouble(((EditText) findViewById(R.id.end_threshold_editText)).getText().toString()))));
                    // Closes only after the callback has returned.
                    SettingsDialog.this.cancel();
                }
            }
        });
        ((TextView) findViewById(R.id.reset_textView)).setOnClickListener(new View.OnClickListener() {
            // Writes default text that lies inside each field's range, e.g. 0.05 within [0.01,
            // 2.0] for splice loss. Nothing reaches resultCallback until OK is clicked.
            @Override
            public final void onClick(View view) {
                ((EditText) findViewById(R.id.refract_rate_1310_editText)).setText("1.4677");
                ((EditText) findViewById(R.id.refract_rate_1550_editText)).setText("1.46832");
                ((EditText) findViewById(R.id.scatter_coef_1310_editText)).setText("49.6");
                ((EditText) findViewById(R.id.scatter_coef_1550_editText)).setText("52.1");
                ((EditText) findViewById(R.id.splice_loss_editText)).setText("0.05");
                ((EditText) findViewById(R.id.refl_threshold_editText)).setText("65.0");
                ((EditText) findViewById(R.id.end_threshold_editText)).setText("3.0");
                // setText does not fire the focus listener, so marks left from earlier invalid
                // entries are removed explicitly here.
                SettingsDialog.this.clearErrors();
            }
        });

        Window window = getWindow();
        if (window != null) {
            // Width and height are set on the object returned by getAttributes.
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The dialog spans the window width, and the height follows the content.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Returning here skips the NullPointerException thrown below for a missing window.
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Log.d("tag_debug", "action " + actionId);
                return !validateInput(textView);
            }
        };

        // Must exist before setUpViews runs, because setUpViews attaches it to every registered
        // field.
        onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                // hasFocus is false when the field loses focus. Validation runs only then, so error marks
                // do not appear while the user is still typing.
                if (!hasFocus) {
                    validateInput(view);
                }
            }
        };

        // Inflates the layout and wires all listeners; setParams and showing values depend on this
        // having run.
        setUpViews();
    }
}
