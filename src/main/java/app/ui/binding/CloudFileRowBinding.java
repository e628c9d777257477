/*
 * Binds one CloudFileItem to a row whose only data-driven view is the filename text. setItem
 * stores the item, sets dirty bit 1 and requests a rebind. executeBindings later takes and clears
 * the bits under the lock. If bit 1 or the invalidate bit 2 is set, it writes the item's filename
 * into the TextView, or null when there is no item.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.velsalor.otdrassistant.R;
import com.velsalor.otdrassistant.dataClass.CloudFileItem;

public class CloudFileRowBinding extends CloudFileItemBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Lets mapBindings find the icon, which carries no binding tag, by its view id and place it in
     * slot 2.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.icon_imageView, 2);
    }

    public final LinearLayout rootLayout;

    /**
     * Bit 1 marks a new item and bit 2 a full invalidation. Starting at -1 keeps
     * hasPendingBindings true until the first pass.
     */
    public long dirtyFlags = -1L;

    public CloudFileRowBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    /**
     * Slot 0 is the root and slot 1 the filename view, both found by binding tag, and their tags
     * are cleared afterwards. The local field count is zero because nothing here is observed.
     */
    public CloudFileRowBinding(
            DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0, (TextView) bindings[1], (ImageView) bindings[2]);
        this.filenameView.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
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

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setItem(CloudFileItem item) {
        this.mItem = item;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        // The flags are copied and cleared under the lock, so a change that arrives during this
        // pass sets new bits and causes another pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String itemFilename = null;
        CloudFileItem item = this.mItem;
        if ((dirtyFlags & 3L) != 0) {
            if (item != null) {
                itemFilename = item.getFilename();
            }
        }
        if ((dirtyFlags & 3L) != 0) {
            TextViewBindingAdapter.setText(this.filenameView, itemFilename);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 3) {
            setItem((CloudFileItem) variable);
            return true;
        }
        return false;
    }
}
