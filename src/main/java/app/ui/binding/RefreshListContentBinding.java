/*
 * Concrete binding for the refresh list layout that only looks up its views and tracks whether a
 * pass is pending. It has zero local fields and observes nothing, setListViewModel ignores the
 * model it receives, and executeBindings only clears the flags. As a result, no view is ever
 * written from data here.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cloud.CloudFileViewModel;

import com.velsalor.otdrassistant.R;

public class RefreshListContentBinding extends RefreshListBinding  {

  public static final ViewDataBinding.IncludedLayouts includes = null;
  /**
   * Slots 1 to 4 are taken by id. Slot 0 is the root layout, which the constructor reads directly.
   */
  public static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    viewIdMap.put(R.id.textView, 1);
    viewIdMap.put(R.id.refreshLayout, 2);
    viewIdMap.put(R.id.listView, 3);
    viewIdMap.put(R.id.offline, 4);
  }

  // dirty flag
  public long dirtyFlags = -1L;

  public final ConstraintLayout rootLayout;

  public RefreshListContentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // Length 5 covers slots 0 to 4.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includes, viewIdMap));
  }

  public RefreshListContentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 3 becomes the list, slot 2 the refresh layout, slot 1 the text view passed as empty,
    // and slot 4 the offline text.
    super(bindingComponent, root, 0, (RecyclerView) bindings[3],
        (SwipeRefreshLayout) bindings[2],
        (TextView) bindings[1], (TextView) bindings[4]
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
      // 0x2 only makes hasPendingBindings report true until the next executeBindings clears it.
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
    // Variable id 4 goes to setListViewModel. Any other id returns false.
    if (variableId == 4) {
      setListViewModel((CloudFileViewModel) variable);
      return true;
    }
    return false;
  }
}
