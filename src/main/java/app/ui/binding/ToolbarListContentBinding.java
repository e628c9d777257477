/*
 * Concrete binding for the toolbar list layout that locates its nine views and tracks only a
 * pending flag. It observes no fields and ignores the list view model handed to it. Its
 * executeBindings only clears dirtyFlags, so none of the located views receives data from this
 * class.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.CloudFileViewModel;

import com.velsalor.otdrassistant.R;

public class ToolbarListContentBinding extends ToolbarListBinding  {

  public static final ViewDataBinding.IncludedLayouts includes = null;
  public static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    // Slots 1 to 8 are assigned by id. Three entries use plain integer keys instead of R.id
    // constants, and they fill slots 2, 4 and 6 in the same way as the others.
    viewIdMap.put(R.id.path_recyclerView, 1);
    viewIdMap.put(2131230888, 2);
    viewIdMap.put(R.id.bottom_layout, 3);
    viewIdMap.put(2131231071, 4);
    viewIdMap.put(R.id.paste_imageButton, 5);
    viewIdMap.put(2131230813, 6);
    viewIdMap.put(R.id.new_folder_layout, 7);
    viewIdMap.put(R.id.new_folder_imageButton, 8);
  }

  // dirty flag
  public long dirtyFlags = -1L;

  public final ConstraintLayout rootLayout;

  public ToolbarListContentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // Length 9 covers slot 0, the root, through slot 8.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includes, viewIdMap));
  }

  public ToolbarListContentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order differs from parameter order: slot 3 is the frame, 6 nextButton, 2 listView, 8
    // joinButton, 7 avgLayout, 5 previousButton, 4 downLayout and 1 listFooter.
    super(bindingComponent, root, 0, (FrameLayout) bindings[3],
        (ImageButton) bindings[6],
        (RecyclerView) bindings[2],
        (ImageButton) bindings[8],
        (ConstraintLayout) bindings[7],
        (ImageButton) bindings[5],
        (ConstraintLayout) bindings[4],
        (RecyclerView) bindings[1]
    );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void setListViewModel(CloudFileViewModel listViewModel) {
  }

  @Override
  public void executeBindings() {
    synchronized (this) {
      this.dirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Marks a pass as pending, so hasPendingBindings stays true until the next executeBindings
      // clears it.
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Only id 4 is accepted and goes to setListViewModel. Any other id returns false.
    if (variableId == 4) {
      setListViewModel((CloudFileViewModel) variable);
      return true;
    }
    return false;
  }
}
