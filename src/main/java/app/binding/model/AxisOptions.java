package app.binding.model;

import android.graphics.Color;
import android.graphics.Typeface;

import e.a.a.c.a_2;
import e.a.a.c.f_2;
import e.a.a.f.b_2;
import e.a.a.f.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable axis settings. The single-letter overrides either return a field or delegate to the
 * setters below and return this for chaining.
 */
public class AxisOptions extends b_2 {
    public String label;
    public Typeface typeface = null;
    public int labelColor = e.a.a.i.b_2.b;
    public int textSize = 12;
    /**
     * This is a public field, so writing it directly skips the 0 to 32 clamp in setDecimals.
     */
    public int decimals = 3;
    public boolean visible = true;
    public boolean selected = false;
    public boolean inverted = false;
    public int lineColor = Color.LTGRAY;
    public List<c_2> values = new ArrayList();
    public a_2 formatter = new f_2();
    public boolean enabled = true;
    public boolean autoScale = false;
    public boolean wrapping =true;

    public AxisOptions() {
    }

    @Override
    public String d() {
        return this.label;
    }

    @Override
    public int b() {
        return this.labelColor;
    }

    @Override
    public int f() {
        return this.textSize;
    }

    @Override
    public int c() {
        return this.decimals;
    }

    @Override
    public a_2 a() {
        return this.formatter;
    }

    @Override
    public List<c_2> h() {
        return this.values;
    }

    @Override
    public b_2 a(int decimals) {
        this.setDecimals(decimals);
        return this;
    }

    @Override
    public b_2 a(String label) {
        this.setLabel(label);
        return this;
    }

    @Override
    public b_2 a(boolean visible) {
        this.setVisible(visible);
        return this;
    }

    @Override
    public b_2 b(boolean selected) {
        this.setSelected(selected);
        return this;
    }

    @Override
    public int e() {
        return this.lineColor;
    }

    public AxisOptions setDecimals(int decimals) {
        // Clamps to 0..32: -1 becomes 0, and 40 becomes 32.
        if (decimals < 0) {
            decimals = 0;
        } else if (decimals > 32) {
            decimals = 32;
        }

        this.decimals = decimals;
        return this;
    }

    public AxisOptions setLabel(String label) {
        this.label = label;

        return this;
    }

    public AxisOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public AxisOptions setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public boolean l() {
        return this.visible;
    }

    @Override
    public boolean i() {
        return this.selected;
    }

    @Override
    public boolean m() {
        return this.inverted;
    }

    @Override
    public boolean j() {
        return enabled;
    }

    @Override
    public boolean k() {
        return autoScale;
    }

    public boolean isWrapping() {
        return wrapping;
    }

    @Override
    public Typeface g() {
        return typeface;
    }
}
