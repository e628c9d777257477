/*
 * A data point linked to a previous and a next point and to an optional label, with a name and x
 * and y offsets. Links are set one side at a time, and a point never links to itself.
 */
package app.binding.model;

import lecho.lib.hellocharts.model.Line;

public class LinkedDataPoint extends DataPoint {
    public LinkedDataPoint previous;
    public LabelDataPoint label;
    public LinkedDataPoint next;
    public String name;
    public float offsetX;
    public float offsetY;

    public LinkedDataPoint(Line dataSet, int index) {
        super(dataSet, index, 0);
    }

    /**
     * Passing this is ignored, leaving the old link; the other point's next is not updated.
     */
    public void setPrevious(LinkedDataPoint previous) {
        if (previous == this) {
            return;
        }
        this.previous = previous;
    }

    public LabelDataPoint getLabel() {
        return label;
    }

    public LinkedDataPoint getPrevious() {
        return previous;
    }

    /**
     * The label must not be null, since its owner is set to this point.
     */
    public void setLabel(LabelDataPoint label) {
        this.label = label;
        label.setOwner(this);
    }

    public String getName() {
        return name;
    }

    public LinkedDataPoint getNext() {
        return next;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setNext(LinkedDataPoint next) {
        if (next == this) {
            return;
        }
        this.next = next;
    }
}
