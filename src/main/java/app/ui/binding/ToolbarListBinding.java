/*
 * Abstract base for a list-with-toolbar binding whose subclasses accept a CloudFileViewModel. The
 * constructor takes a frame, buttons, layouts and two lists, but forwards only the component, root
 * and field count, and stores none of the views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.CloudFileViewModel;

public abstract class ToolbarListBinding extends ViewDataBinding {
  public ToolbarListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout viewGroup, ImageButton nextButton, RecyclerView listView, ImageButton joinButton,
      ConstraintLayout avgLayout, ImageButton previousButton, ConstraintLayout downLayout,
      RecyclerView listFooter) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setListViewModel(CloudFileViewModel listViewModel);
}
