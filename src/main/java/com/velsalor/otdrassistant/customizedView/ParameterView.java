/*
 * Compound control that shows an icon, a title and a current value, and lets the user pick that
 * value from a popup list. The constructor inflates view_parameter into this layout, sets the icon
 * and title from the paramIcon and paramTitle attributes, and makes the whole view open the popup
 * on click. The popup is rebuilt from params on every click, and picking an entry stores it in
 * paramValue and passes it to paramCheck. Callers must set params and paramCheck before the first
 * click, and paramValue before updateValueText, since these fields start unset.
 */
package com.velsalor.otdrassistant.customizedView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.melmemex.measure.MeasureUnit;

import com.velsalor.otdrassistant.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class ParameterView extends ConstraintLayout {

    /**
     * Maps a view id to the result of findViewById, filled lazily by findCachedViewById.
     */
    public HashMap viewCache;
    public MeasureUnit paramValue;
    /**
     * Choices in menu order: the menu item with id i + 1 stands for params.get(i).
     */
    public List<MeasureUnit> params;

    /**
     * Called with the new value after each menu pick; getParamCheck throws if it was never set.
     */
    public Function1<? super MeasureUnit, Unit> paramCheck;

    public ParameterView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ParameterView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        // Attaching to this makes the inflated children descendants of this view, so the ids used
        // below are found by findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_parameter, this, true);

        TypedArray typedArray = null;
        // With a null context no attributes are read, and icon and title keep their layout values.
        if (context != null) {
            typedArray = context.obtainStyledAttributes(attr, R.styleable.ParameterView);
        }
        if (typedArray != null) {
            ((ImageView) findCachedViewById(R.id.icon_ImageView)).setImageResource(typedArray.getResourceId(R.styleable.ParameterView_paramIcon, 0));
            TextView param_textView = (TextView) findCachedViewById(R.id.param_textView);
            Intrinsics.checkExpressionValueIsNotNull(param_textView, "param_textView");
            param_textView.setText(typedArray.getString(R.styleable.ParameterView_paramTitle));
        }
        if (typedArray != null) {
            typedArray.recycle();
        }

        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ParameterView.this.showPopupMenu();
            }
        });
    }


    public final void showPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(getContext(), this, Gravity.TOP);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem it) {
                ParameterView parameterView = ParameterView.this;
                List<MeasureUnit> params = parameterView.getParams();
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                // Ids start at 1, so subtracting one gives the list index: the third item has id 3
                // and selects params.get(2).
                parameterView.setParamValue(params.get(it.getItemId() - 1));
                // The callback runs after the value is stored, so it sees the same value as
                // getParamValue; the value text is not redrawn here, which is left to
                // updateValueText.
                ParameterView.this.getParamCheck().invoke(ParameterView.this.getParamValue());
                return true;
            }
        });

        Menu menu = popupMenu.getMenu();
        int i = 0;

        // Item ids are the 1-based positions in params
        int num = params.size();
        for (; i < num; i++) {
            // Labels come from the current params, so a list replaced through setParams shows on
            // the next click; an empty list gives an empty menu.
            menu.add(0, i + 1, 0, params.get(i).getLabel());
        }

        popupMenu.show();
    }

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View value = (View) viewCache.get(id);
        // A null result is also stored, but it reads back as null, so a missing id is looked up
        // again on every call.
        if (value == null) {
            value = findViewById(id);
            viewCache.put(id, value);
        }
        return value;
    }

    /**
     * Reads the paramValue field directly, so it must have been set before this is called.
     */
    public final void updateValueText() {
        TextView value_textView = (TextView) findCachedViewById(R.id.value_textView);
        Intrinsics.checkExpressionValueIsNotNull(value_textView, "value_textView");
        value_textView.setText(paramValue.getLabel());
    }

    public final Function1<MeasureUnit, Unit> getParamCheck() {
        Function1<? super MeasureUnit, Unit> check = paramCheck;
        if (check == null) {
            Intrinsics.throwUninitializedPropertyAccessException("paramCheck");
        }
        return (Function1<MeasureUnit, Unit>) check;
    }

    public final MeasureUnit getParamValue() {
        MeasureUnit value = paramValue;
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("paramValue");
        }
        return value;
    }

    public final List<MeasureUnit> getParams() {
        List<MeasureUnit> list = params;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
        }
        return list;
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // A disabled view stays visible but at 40 percent opacity.
        setAlpha(enable ? 1f : 0.4f);
    }

    public final void setParamCheck(Function1<? super MeasureUnit, Unit> paramCheck) {
        Intrinsics.checkParameterIsNotNull(paramCheck, "<set-?>");
        this.paramCheck = paramCheck;
    }

    public final void setParamValue(MeasureUnit paramValue) {
        Intrinsics.checkParameterIsNotNull(paramValue, "<set-?>");
        this.paramValue = paramValue;
    }

    public final void setParams(List<MeasureUnit> params) {
        Intrinsics.checkParameterIsNotNull(params, "<set-?>");
        this.params = params;
    }
}
