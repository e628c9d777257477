/*
 * A data point used as a label, created with type 0 and a default labelWidth of 100. Its owner is
 * set when a LinkedDataPoint's setLabel is called with it.
 */
package app.binding.model;

import lecho.lib.hellocharts.model.Line;

public class LabelDataPoint extends DataPoint {
    public LinkedDataPoint owner;
    public float labelWidth;
    public float offset;

    public LabelDataPoint(Line dataSet, int index) {
        super(dataSet, index, 0);
        labelWidth = 100;
    }

    public float getLabelWidth() {
        return labelWidth;
    }

    public LinkedDataPoint getOwner() {
        return owner;
    }

    public void setOwner(LinkedDataPoint owner) {
        this.owner = owner;
    }

    public float getOffset() {
        return offset;
    }

    public void setLabelWidth(float labelWidth) {
        this.labelWidth = labelWidth;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
