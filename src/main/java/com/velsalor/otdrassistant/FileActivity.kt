/*
 * Shows two file tabs, local and cloud, in a ViewPager backed by a shared CloudFileViewModel. The
 * tab LiveData decides the selected page: swipes and both toggle buttons write to it, and its
 * observer sets the toggles, the pager and the menu. The ViewModel also keeps one Cloud whose
 * callbacks post file data, file lists, upload results and errors into its LiveData. Text from the
 * toolbar search reaches searchQuery only when the user submits it.
 */
package com.velsalor.otdrassistant

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.SearchView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentPagerAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.melmemex.measure.TextMessage
import app.ui.binding.ToggleButtonsBinding
import app.cloud.CloudFileViewModel
import com.velsalor.otdrassistant.fragment.file.CloudFileFragment
import com.velsalor.otdrassistant.fragment.file.LocalFileFragment
import com.velsalor.otdrassistant.network.Cloud
import android.widget.ToggleButton
import androidx.appcompat.widget.Toolbar

class FileActivity : AppCompatActivity() {
    private lateinit var viewModel: CloudFileViewModel
    private var searchView: SearchView? = null
    /**
     * Each of these getters calls findViewById on every access, so it yields null until bindLayout
     * has set the content view.
     */
    private val toolbar get() = findViewById<Toolbar>(R.id.toolbar)
    private val viewPager get() = findViewById<ViewPager>(R.id.viewPager)
    private val local_toggleButton get() = findViewById<ToggleButton>(R.id.local_toggleButton)
    private val cloud_toggleButton get() = findViewById<ToggleButton>(R.id.cloud_toggleButton)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(CloudFileViewModel::class.java)

        // The ViewModel outlives rotation, so the Cloud and its callbacks are built only once and
        // reused on recreation. The callbacks hold the ViewModel, not this activity.
        val model = viewModel
        if(viewModel.cloud.value == null) {
            viewModel.cloud.value = Cloud().also {
                it.onGetFileData = { model.fileData.value = it }
                it.onError = { model.error.value = TextMessage(it) }
                it.onGetFileList = { model.fileList.value = it}
                it.onUploaded = { model.uploaded.value = it }
            }
        }

        // bindLayout must run first, because the view getters and the tab observer look up views
        // in the layout it inflates.
        bindLayout()
        observeViewModel()
        setupViews()
    }

    /**
     * If backHandler is null or returns false, the default back action runs. The same happens on
     * any tab other than 0.
     */
    override fun onBackPressed() {
        // On the local tab the fragment may consume the back press first
        if(viewModel.tab.value == 0 && viewModel.backHandler?.invoke() == true)
            return

        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_file, menu)

        val searchItem = menu?.findItem(R.id.app_bar_search)
        // The cast allows null, so a missing item or action view leaves searchView null and the
        // safe calls below do nothing.
        searchView = searchItem?.actionView as SearchView?

        searchView?.setOnQueryTextListener(object: android.widget.SearchView.OnQueryTextListener {
            // Returning true on each keystroke consumes the change without publishing it, so only
            // a submitted query reaches searchQuery.
            override fun onQueryTextChange(newText: String?): Boolean {
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                if(query != null)
                    viewModel.searchQuery.value = query
                searchView?.clearFocus()
                searchView?.onActionViewCollapsed()
                return true
            }

        })

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Tab 0 shows the search item and tab 1 hides it. Any other value, including null before the
     * first write, leaves the item as it was. The tab observer calls invalidateOptionsMenu, so
     * this runs again on each change.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val searchItem = menu?.findItem(R.id.app_bar_search)
        when(viewModel.tab.value) {
            0 -> searchItem?.isVisible = true
            1 -> searchItem?.isVisible = false
        }

        return super.onPrepareOptionsMenu(menu)
    }

    private fun setupViews() {
        val localFileFragment = LocalFileFragment()
        val cloudFileFragment = CloudFileFragment()

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Both fragments are created once, and an out-of-range position falls back to the local
        // one. With this behavior flag, only the visible page is resumed.
        viewPager.adapter = object: FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 2

            override fun getItem(position: Int) =
                when(position) {
                    0 -> localFileFragment
                    1 -> cloudFileFragment
                    else -> localFileFragment
                }
        }

        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {
                viewModel.tab.value = position
            }
        })

        // ToggleButton flips its own state before this listener runs. A click on the checked
        // button unchecks it, so the listener checks it again and tab stays the same. A click on
        // the unchecked button leaves it checked and selects tab 0. The cloud button follows the
        // same pattern with tab 1.
        local_toggleButton!!.setOnClickListener {
            if (!local_toggleButton!!.isChecked)
                local_toggleButton!!.isChecked = true
            else  viewModel.tab.value = 0
        }

        cloud_toggleButton!!.setOnClickListener {
            if (!cloud_toggleButton!!.isChecked)
                cloud_toggleButton!!.isChecked = true
            else
                viewModel.tab.value = 1
        }
    }

    private fun bindLayout() {
        // setToggleModel hands the ViewModel to the layout, and lifecycleOwner lets the layout's
        // LiveData expressions update.
        val binding = DataBindingUtil.setContentView<ToggleButtonsBinding>(this, R.layout.activity_file)
        binding.setToggleModel(viewModel)
        binding.lifecycleOwner = this
    }

    private fun observeViewModel() {
        // Each tab value sets both toggle states and the pager together, so they agree. Switching
        // to the cloud tab also drops search focus.
        viewModel.tab.observe(this, androidx.lifecycle.Observer {
            when(it) {
                0 -> {
                    local_toggleButton!!.isChecked = true
                    cloud_toggleButton!!.isChecked = false
                    viewPager!!.currentItem = 0
                }
                1 -> {
                    local_toggleButton!!.isChecked = false
                    cloud_toggleButton!!.isChecked = true
                    viewPager!!.currentItem = 1
                    searchView?.clearFocus()
                }
            }
            invalidateOptionsMenu()
        })
    }

    companion object {
        /**
         * This is evaluated once, when the companion is first used, from the value of
         * MyApp.sorDirectory at that moment.
         */
        val downloadDir = MyApp.sorDirectory + "/download"
    }
}
