package app.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.TextViewsBindingImpl;
import app.ui.binding.ToggleButtonsBindingImpl;
import app.ui.binding.DrawerBindingImpl;
import app.ui.binding.ToolbarContentBindingImpl;
import app.ui.binding.ChartLayoutBinding;
import app.ui.binding.LossDetailBinding;
import app.ui.binding.RefreshListContentBinding;
import app.ui.binding.ToolbarListContentBinding;
import app.ui.binding.EventListBinding;
import app.ui.binding.CloudFileRowBinding;
import app.ui.binding.OtdrItemRowBinding;
import app.ui.binding.LossBinding;
import app.ui.binding.AttenuationBinding;
import app.ui.binding.ReflectanceBinding;

import com.velsalor.basicmodule.BasicMyApp;
import com.velsalor.otdrassistant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves a layout resource id to its binding class; a view is accepted only when its tag is the
 * exact "layout/<name>_0" string.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Internal ids start at 1 because SparseIntArray.get returns 0 for an absent key, which the
     * lookup treats as unknown. Adding a layout needs a new id here, an entry in the static table
     * and a case in the switch.
     */
    private static final int LAYOUT_ACTIVITYFILE = 1;

    private static final int LAYOUT_ACTIVITYMAIN = 2;

    private static final int LAYOUT_APPBARMAIN = 3;

    private static final int LAYOUT_CONTENTMAIN = 4;

    private static final int LAYOUT_FRAGMENTANALYSIS = 5;

    private static final int LAYOUT_FRAGMENTCLOUDFILE = 6;

    private static final int LAYOUT_FRAGMENTLOCALFILE = 7;

    private static final int LAYOUT_FRAGMENTPROFILE = 8;

    private static final int LAYOUT_ITEMCLOUDFILE = 9;

    private static final int LAYOUT_ITEMEVENT = 10;

    private static final int LAYOUT_VIEWATTNGROUP = 11;

    private static final int LAYOUT_VIEWLOSSGROUP = 12;

    private static final int LAYOUT_VIEWORLGROUP = 13;

    private static final int LAYOUT_VIEWREFLGROUP = 14;

    /**
     * Initial capacity matches the fourteen layouts; further entries still fit because the array
     * grows.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_file, LAYOUT_ACTIVITYFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_bar_main, LAYOUT_APPBARMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_main, LAYOUT_CONTENTMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_analysis, LAYOUT_FRAGMENTANALYSIS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cloud_file, LAYOUT_FRAGMENTCLOUDFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_local_file, LAYOUT_FRAGMENTLOCALFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_profile, LAYOUT_FRAGMENTPROFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_cloud_file, LAYOUT_ITEMCLOUDFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_event, LAYOUT_ITEMEVENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_attn_group, LAYOUT_VIEWATTNGROUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_loss_group, LAYOUT_VIEWLOSSGROUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_orl_group, LAYOUT_VIEWORLGROUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_refl_group, LAYOUT_VIEWREFLGROUP);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Ids not in the table give 0 and end in null, so callers must handle a missing binding.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                // A known layout with an untagged view throws instead of returning null.
                throw new RuntimeException("view must have a tag");
            }
            // Binding classes are chosen by this switch alone; their names do not follow the
            // layout names, so activity_file yields ToggleButtonsBindingImpl.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYFILE: {
                    // Only the _0 tag is accepted; any other tag, including another layout's,
                    // throws IllegalArgumentException naming this layout.
                    if("layout/activity_file_0".equals(tag)) {
                        return new ToggleButtonsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_file is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYMAIN: {
                    if("layout/activity_main_0".equals(tag)) {
                        return new DrawerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case  LAYOUT_APPBARMAIN: {
                    if("layout/app_bar_main_0".equals(tag)) {
                        return new ToolbarContentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for app_bar_main is invalid. Received: " + tag);
                }
                case  LAYOUT_CONTENTMAIN: {
                    if("layout/content_main_0".equals(tag)) {
                        return new ChartLayoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for content_main is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTANALYSIS: {
                    if("layout/fragment_analysis_0".equals(tag)) {
                        return new LossDetailBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_analysis is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTCLOUDFILE: {
                    if("layout/fragment_cloud_file_0".equals(tag)) {
                        return new RefreshListContentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_cloud_file is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTLOCALFILE: {
                    if("layout/fragment_local_file_0".equals(tag)) {
                        return new ToolbarListContentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_local_file is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPROFILE: {
                    if("layout/fragment_profile_0".equals(tag)) {
                        return new EventListBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCLOUDFILE: {
                    if("layout/item_cloud_file_0".equals(tag)) {
                        return new CloudFileRowBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_cloud_file is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMEVENT: {
                    if("layout/item_event_0".equals(tag)) {
                        return new OtdrItemRowBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_event is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWATTNGROUP: {
                    if("layout/view_attn_group_0".equals(tag)) {
                        return new LossBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_attn_group is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWLOSSGROUP: {
                    if("layout/view_loss_group_0".equals(tag)) {
                        return new AttenuationBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_loss_group is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWORLGROUP: {
                    if("layout/view_orl_group_0".equals(tag)) {
                        return new ReflectanceBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_orl_group is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWREFLGROUP: {
                    if("layout/view_refl_group_0".equals(tag)) {
                        return new TextViewsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_refl_group is invalid. Received: " + tag);
                }
            }
        }
        // Also reached for a known id with no matching case, which cannot happen while every
        // constant has one.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Null or empty arrays give null before the table is consulted.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked; the method returns null in every case that
            // does not throw.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Returns a new one-element list on every call.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public int getLayoutId(String tag) {
        // The inverse of the tag check above: "layout/<name>_0" gives R.layout.<name>, else 0.
        for (int i = 0; i < INTERNAL_LAYOUT_ID_LOOKUP.size(); i++) {
            int layoutId = INTERNAL_LAYOUT_ID_LOOKUP.keyAt(i);
            if (("layout/" + BasicMyApp.getAppContext().getResources().getResourceEntryName(layoutId) + "_0").equals(tag)) {
                return layoutId;
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // The variable ids that the bindings pass to notifyPropertyChanged and setVariable.
        String[] names = {"_all", "item", "viewModel", "item", "listViewModel"};
        return id >= 0 && id < names.length ? names[id] : null;
    }
}
