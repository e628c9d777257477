/*
 * Abstract base for a pull-to-refresh list binding. Its constructor takes the list, the refresh
 * layout and two text views, but forwards only the component, root and field count, so none of
 * these views is stored.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cloud.CloudFileViewModel;

public abstract class RefreshListBinding extends ViewDataBinding {

  public RefreshListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView listView, SwipeRefreshLayout refreshLayout, TextView empty, TextView offline) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setListViewModel(CloudFileViewModel listViewModel);
}
