/*
 * Abstract binding for one event row. It holds the row's six TextViews, its icon and the current
 * EventItem, and declares setItem for a subclass to store the item and schedule the views'
 * refresh.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.melmemex.measure.EventItem;

public abstract class OtdrItemBinding extends ViewDataBinding {
    public final TextView attnTextView;
    public final TextView countTextView;
    public final TextView distanceTextView;
    public final ImageView iconView;
    public final TextView lengthTextView;
    public final TextView lossTextView;
    public final TextView refTextView;

    /**
     * The item last passed to setItem. It is read at bind time rather than observed, so changes
     * made inside the same item appear only after setItem or invalidateAll.
     */
    public EventItem mItem;

    public OtdrItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView lossTextView, TextView attnTextView, TextView lengthTextView, TextView distanceTextView, TextView countTextView, TextView refTextView, FrameLayout typeFrame, ImageView iconView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lossTextView = lossTextView;
        this.attnTextView = attnTextView;
        this.lengthTextView = lengthTextView;
        this.distanceTextView = distanceTextView;
        this.countTextView = countTextView;
        this.refTextView = refTextView;
        this.iconView = iconView;
    }

    public abstract void setItem(EventItem item);
}
