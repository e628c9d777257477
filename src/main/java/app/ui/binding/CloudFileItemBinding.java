/*
 * Abstract binding for a cloud-file row that holds the filename TextView and the current
 * CloudFileItem, and declares setItem so a subclass can store the item and refresh the view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.velsalor.otdrassistant.dataClass.CloudFileItem;

public abstract class CloudFileItemBinding extends ViewDataBinding {
    public final TextView filenameView;

    public CloudFileItem mItem;

    public CloudFileItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView filenameView, ImageView iconView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.filenameView = filenameView;
    }

    public abstract void setItem(CloudFileItem item);
}
