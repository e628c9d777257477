/*
 * Holds one marker point on a chart line: its x value, its index in a Line's point list, and
 * display flags. Both constructors reset the flags, then derive value and index from each other.
 * setValue looks the x up in the Line through ValueUtils.findExactIndex, and setIndex reads the x
 * of the point at that index. Type 1 makes a point start hidden.
 */
package app.binding.model;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.util.ChartUtils;

public class DataPoint {
    public Line dataSet;
    public boolean selected;
    public boolean pressed;
    public boolean visible;
    public boolean filled;
    public boolean stacked;
    public float value;
    public int index;
    public int type;
    public int color;
    public int strokeWidth;



    /**
     * No Line is attached here, so setValue cannot look the index up and index stays 0.
     */
    public DataPoint(float value, int type) {
        color = ChartUtils.DEFAULT_COLOR;
        strokeWidth = 2;
        selected = false;
        visible = true;
        pressed = false;
        filled = false;
        stacked = false;

        setValue(value);
        this.type = type;

        if (type == 1) {
            visible = false;
        }
    }

    public DataPoint(Line dataSet, int index, int type) {
        color = ChartUtils.DEFAULT_COLOR;
        strokeWidth = 2;
        selected = false;
        visible = true;
        pressed = false;
        filled = false;

        this.dataSet = dataSet;
        // Called after dataSet is set, so value is taken from the Line's point at the clamped
        // index.
        setIndex(index);
        this.type = type;

        if (type == 1) {
            visible = false;
        }
    }
    public Line getDataSet() {
        return dataSet;
    }
    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }
    /**
     * When no point has this x within 1e-3, findExactIndex throws; the stack trace is printed and
     * index keeps its old value.
     */
    public void setValue(float x) {
        this.value = x;
        if (dataSet != null) {
            try {
                this.index = ValueUtils.findExactIndex(x, dataSet.getValues());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void setColor(int color) {
        this.color = color;
    }
    public int getColor() {
        return color;
    }
    public void setFilled(boolean filled) {
        this.filled = filled;
    }
    /**
     * A negative index becomes 0. An index past the end is still stored, but value is left
     * unchanged.
     */
    public void setIndex(int index) {

        if (index < 0) {
            index = 0;
        }
        this.index = index;

        if (dataSet != null && dataSet.getValues().size() > 0) {
            if (index < dataSet.getValues().size()) {
                this.value = dataSet.getValues().get(index).getX();
            }
        }
    }
    public int getIndex() {
        return index;
    }


    /**
     * Selecting also fills the point; deselecting leaves filled as it was.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            setFilled(true);
        }
    }
    public int getStrokeWidth() {
        return strokeWidth;
    }
    public int getType() {
        return type;
    }
    public float getValue() {
        return value;
    }
    public boolean isStacked() {
        return stacked;
    }
    public boolean isPressed() {
        return pressed;
    }
    public boolean isFilled() {
        return filled;
    }
    public boolean isVisible() {
        return visible;
    }
    public boolean isSelected() {
        return selected;
    }

}
