/*
 * Base binding for a drawer layout that keeps the DrawerLayout root and a MainViewModel variable.
 * DrawerBindingImpl supplies the dirty-flag and rebinding logic.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

public abstract class DrawerBinding extends ViewDataBinding {
    public DrawerBinding(Object bindingComponent, View root, int localFieldCount, DrawerLayout drawerLayout, NavigationView navigationView) {
        super(bindingComponent, root, localFieldCount);
        this.drawerLayout = drawerLayout;
    }

    public abstract void setViewModel(MainViewModel mainViewModel);

    public final DrawerLayout drawerLayout;
    public MainViewModel viewModel;
}
