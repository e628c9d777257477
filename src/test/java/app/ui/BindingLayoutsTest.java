package app.ui;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.activity.ComponentActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.AttenuationBinding;
import app.ui.binding.ChartActivityBinding;
import app.ui.binding.ChartLayoutBinding;
import app.ui.binding.CloudFileRowBinding;
import app.ui.binding.DrawerBindingImpl;
import app.ui.binding.EventListBinding;
import app.ui.binding.LossBinding;
import app.ui.binding.LossDetailBinding;
import app.ui.binding.OtdrItemRowBinding;
import app.ui.binding.ReflectanceBinding;
import app.ui.binding.RefreshListContentBinding;
import app.ui.binding.TextViewsBindingImpl;
import app.ui.binding.ToggleButtonsBindingImpl;
import app.ui.binding.ToolbarContentBindingImpl;
import app.ui.binding.ToolbarListContentBinding;

import com.velsalor.otdrassistant.R;
import com.velsalor.otdrassistant.viewModel.MainViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each bound layout inflates through DataBindingUtil and the app's mapper into its binding. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    private final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar));

    @Test
    public void eachLayoutInflatesIntoTheBindingTheMapperNames() {
        Object[][] cases = {
                {R.layout.activity_file, ToggleButtonsBindingImpl.class},
                {R.layout.activity_main, DrawerBindingImpl.class},
                {R.layout.app_bar_main, ToolbarContentBindingImpl.class},
                {R.layout.content_main, ChartLayoutBinding.class},
                {R.layout.fragment_analysis, LossDetailBinding.class},
                {R.layout.fragment_cloud_file, RefreshListContentBinding.class},
                {R.layout.fragment_local_file, ToolbarListContentBinding.class},
                {R.layout.fragment_profile, EventListBinding.class},
                {R.layout.item_cloud_file, CloudFileRowBinding.class},
                {R.layout.item_event, OtdrItemRowBinding.class},
                {R.layout.view_attn_group, LossBinding.class},
                {R.layout.view_loss_group, AttenuationBinding.class},
                {R.layout.view_orl_group, ReflectanceBinding.class},
                {R.layout.view_refl_group, TextViewsBindingImpl.class},
        };
        for (Object[] c : cases) {
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, (Integer) c[0], null, false);
            assertEquals(c[1], binding.getClass());
        }
        // the analysis page and its four groups run a first pass before a view model is set
        DataBindingUtil.inflate(inflater, R.layout.fragment_analysis, null, false).executePendingBindings();
    }

    @Test
    public void liveDataChangeShowsInTheBoundView() {
        ComponentActivity owner = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        MainViewModel viewModel = new MainViewModel();
        ChartActivityBinding binding = DataBindingUtil.inflate(inflater, R.layout.content_main, null, false);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(owner);
        binding.executePendingBindings();

        viewModel.getFileName().setValue("trace.sor");
        binding.executePendingBindings();

        assertEquals("File name:trace.sor", binding.fileNameText.getText().toString());
    }
}
