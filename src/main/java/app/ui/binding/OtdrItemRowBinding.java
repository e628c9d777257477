/*
 * Binds one EventItem to a row of text views and an icon, formatting each reading and showing
 * "-.-" for readings outside their range. setItem stores the item, sets a dirty bit and requests a
 * rebind. executeBindings reads the item once, runs the range checks, builds the texts and writes
 * all seven views together. Besides the stored bits 1 (item changed) and 2 (invalidated),
 * executeBindings sets further bits only in its local copy. These record which branch each check
 * took, and later steps test them to decide which strings to format.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.velsalor.otdrassistant.R;

import app.melmemex.measure.EventItem;
import app.util.DisplayUtils;

public class OtdrItemRowBinding extends OtdrItemBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.type_frame, 8);
    }

    public final ConstraintLayout rootLayout;

    /**
     * Bit 1 marks a new item and bit 2 a full invalidation; mask 3 covers both. Starting at -1
     * keeps the row pending until its first pass. The higher bits used in executeBindings live
     * only in a local copy and are never stored here.
     */
    public long dirtyFlags = -1L;

    public OtdrItemRowBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 9, sIncludes, sViewsWithIds));
    }

    /**
     * Slot 0 is the root, slot 8 the type frame found by id, and slots 1 to 7 views found by
     * binding tag. Slot 6 goes to lossTextView, 7 to attnTextView, 3 to lengthTextView, 4 to
     * distanceTextView, 1 to countTextView, 5 to refTextView and 2 to iconView.
     */
    public OtdrItemRowBinding(
            DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0, (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[1], (TextView) bindings[5], (FrameLayout) bindings[8], (ImageView) bindings[2]);
        this.lossTextView.setTag(null);
        this.attnTextView.setTag(null);
        this.lengthTextView.setTag(null);
        this.distanceTextView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.countTextView.setTag(null);
        this.refTextView.setTag(null);
        this.iconView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets only bit 2. That still passes every mask-3 test, so the whole row is recomputed from
     * the current item.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    /**
     * Nothing is observed here, since the local field count is 0, so changes reach the row only
     * through setItem or invalidateAll.
     */
    @Override
    public boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Stores the item, then marks bit 1. notifyPropertyChanged uses id 1, the same id that
     * setVariable accepts.
     */
    @Override
    public void setItem(EventItem item) {
        this.mItem = item;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        double itemAttn = 0;
        String attnText = null;
        boolean itemAttnGt0 = false;
        double eventItemRef = 0;
        EventItem item = this.mItem;
        double itemCLoss = 0;
        double distanceKm = 0;
        String lossText = null;
        int itemType = 0;
        String countText = null;
        boolean showLoss = false;
        int itemNum = 0;
        double itemDis = 0;
        Drawable eventIcon = null;
        String lossFormatted = null;
        double eventItemLoss = 0;
        String refText = null;
        boolean reGtN655 = false;
        boolean itemLossGt = false;
        boolean attnInRange = false;
        boolean refInRange = false;
        boolean lossInRange = false;
        // With a null item every reading stays 0 and the type stays 0, and the row still renders.
        // Count shows "0", attn and ref show "-.-", and loss shows "0.000" because 0 is in range
        // and type 0 is not 1.
        if ((dirtyFlags & 3) != 0) {
            if (item != null) {
                itemAttn = item.getAttn();
                itemType = item.getType();
                eventItemRef = item.getRef();
                itemDis = item.getDis();
                itemNum = item.getNum();
                eventItemLoss = item.getLoss();
                itemCLoss = item.getCLoss();
            }
            itemAttnGt0 = itemAttn > 0;
            eventIcon = DisplayUtils.getEventIcon(itemType);
            reGtN655 = eventItemRef >= -65.53;
            // Dividing by 1000 turns a distance of 1500 into 1.5 for the length view.
            distanceKm = itemDis / 1000;
            // showLoss starts as type == 1 and is inverted below when the loss is in range.
            showLoss = itemType == 1;
            countText = String.valueOf(itemNum);
            itemLossGt = eventItemLoss >= -0.5;
        }
        // These branch bits record the lower-bound checks: 4/8 for attn > 0, 256/512 for ref >=
        // -65.53 and 1024/2048 for loss >= -0.5. The next step runs the upper-bound check only
        // when the lower bound passed.
        if ((dirtyFlags & 3) != 0) {
            if (itemAttnGt0) {
                dirtyFlags |= 8;
            } else {
                dirtyFlags |= 4;
            }
        }
        if ((dirtyFlags & 3) != 0) {
            if (reGtN655) {
                dirtyFlags |= 512;
            } else {
                dirtyFlags |= 256;
            }
        }
        if ((dirtyFlags & 3) != 0) {
            if (itemLossGt) {
                dirtyFlags |= 2048;
            } else {
                dirtyFlags |= 1024;
            }
        }
        // Each range has two sides: attn must lie in (0, 32.76], ref in [-65.53, 0) and loss in
        // [-0.5, 32.76].
        if ((dirtyFlags & 8) != 0) {
            attnInRange = itemAttn <= 32.76;
        }
        if ((dirtyFlags & 512) != 0) {
            refInRange = eventItemRef < 0;
        }
        if ((dirtyFlags & 2048) != 0) {
            lossInRange = eventItemLoss <= 32.76;
        }
        // A failed lower bound forces the result to false. For example, attn 40 passes the first
        // test but fails the second, and attn -1 fails the first; both end as "-.-". Bits 16/32,
        // 4096/8192 and 64/128 then record each outcome.
        if ((dirtyFlags & 3) != 0) {
            if (itemAttnGt0) {
                attnInRange = attnInRange;
            } else {
                attnInRange = itemAttnGt0;
            }
            if (reGtN655) {
                refInRange = refInRange;
            } else {
                refInRange = reGtN655;
            }
            if (itemLossGt) {
                lossInRange = lossInRange;
            } else {
                lossInRange = itemLossGt;
            }
            if ((dirtyFlags & 3) != 0) {
                if (attnInRange) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (refInRange) {
                    dirtyFlags |= 8192;
                } else {
                    dirtyFlags |= 4096;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (lossInRange) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
        }
        if ((dirtyFlags & 32) != 0) {
            // "%.3f" rounds to three decimals using the default locale, so attn 0.25 gives
            // "0.250".
            attnText = String.format("%.3f", itemAttn);
        }
        // Inverting only when the loss is in range leaves showLoss equal to lossInRange && type !=
        // 1. Loss 0.3 with type 2 shows "0.300", while type 1 or a loss of 40 shows "-.-".
        if ((dirtyFlags & 128) != 0) {
            showLoss = !showLoss;
        }
        // A ref of -40 becomes "-40.000"; a ref of 0 or -70 falls out of range and shows "-.-".
        if ((dirtyFlags & 8192) != 0) {
            refText = String.format("%.3f", eventItemRef);
        }
        if ((dirtyFlags & 3) != 0) {
            if (attnInRange) {
                attnText = attnText;
            } else {
                attnText = "-.-";
            }
            if (lossInRange) {
                showLoss = showLoss;
            } else {
                showLoss = lossInRange;
            }
            if (refInRange) {
                refText = refText;
            } else {
                refText = "-.-";
            }
            if ((dirtyFlags & 3) != 0) {
                if (showLoss) {
                    dirtyFlags |= 32768;
                } else {
                    dirtyFlags |= 16384;
                }
            }
        }
        if ((dirtyFlags & 32768) != 0) {
            lossFormatted = String.format("%.3f", eventItemLoss);
        }
        if ((dirtyFlags & 3) != 0) {
            if (showLoss) {
                lossText = lossFormatted;
            } else {
                lossText = "-.-";
            }
        }
        // The texts go to views as wired here, not by their names. lossTextView shows the attn
        // text, attnTextView the formatted CLoss, lengthTextView the distance divided by 1000, and
        // distanceTextView the loss text.
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.lossTextView, attnText);
            TextViewBindingAdapter.setText(this.attnTextView, DisplayUtils.formatDouble(itemCLoss));
            TextViewBindingAdapter.setText(this.lengthTextView, DisplayUtils.formatDouble(distanceKm));
            TextViewBindingAdapter.setText(this.distanceTextView, lossText);
            TextViewBindingAdapter.setText(this.countTextView, countText);
            TextViewBindingAdapter.setText(this.refTextView, refText);
            ImageViewBindingAdapter.setImageDrawable(this.iconView, eventIcon);
        }
    }

    /**
     * Accepts only variable id 1, the event item; any other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            setItem((EventItem) variable);
            return true;
        }
        return false;
    }
}
