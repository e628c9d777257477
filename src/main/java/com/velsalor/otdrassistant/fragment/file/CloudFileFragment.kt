/*
 * Lists the cloud's files in a RecyclerView with pull-to-refresh, using a CloudFileViewModel
 * scoped to the activity. Requests go out through Cloud (getFileList on start and on swipe,
 * getFile on a tap), and replies come back through the view model's fileList, error and fileData
 * LiveData. The observers turn these into an updated list, an offline message, or a file written
 * to disk followed by a media scan. onActivityCreated relies on onCreateView having set the
 * binding and the view.
 */
package com.velsalor.otdrassistant.fragment.file

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cloud.CloudFileViewModel
import app.ui.MediaScanKt
import app.ui.binding.CloudFileItemBinding
import app.ui.binding.RefreshListBinding
import com.velsalor.otdrassistant.FileActivity
import com.velsalor.otdrassistant.R
import com.velsalor.otdrassistant.dataClass.CloudFileItem
import com.velsalor.otdrassistant.network.Cloud
import java.io.File

/**
 * The cloud tab: lists the cloud's files when shown and on a swipe, downloads a tapped file into
 * FileActivity.downloadDir and shows the cloud's errors.
 */
class CloudFileFragment : Fragment() {
    private lateinit var viewModel: CloudFileViewModel
    private lateinit var binding: RefreshListBinding
    private lateinit var cloud: Cloud
    private var items: List<CloudFileItem> = emptyList()
    /**
     * The file from the last tap. Downloaded bytes are written only while it is set, and it is
     * cleared on use. A second tap before the data arrives replaces it, so the bytes are saved
     * under the later file's name.
     */
    private var downloading: CloudFileItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_cloud_file, container, false)
        // Lets the layout's LiveData-bound expressions update with this fragment's lifecycle.
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Activity scope shares one view model with the rest of the activity. cloud.value!! throws
        // if no Cloud has been set yet.
        viewModel = ViewModelProvider(activity!!).get(CloudFileViewModel::class.java).also {
            binding.setListViewModel(it)
            cloud = it.cloud.value!!
        }
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        val listView = requireView().findViewById<RecyclerView>(R.id.listView)
        val offline = requireView().findViewById<TextView>(R.id.offline)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = CloudFileAdapter()
        refreshLayout.setOnRefreshListener { cloud.getFileList() }

        // Observers are tied to viewLifecycleOwner, so they detach when the view is destroyed.
        viewModel.fileList.observe(viewLifecycleOwner, Observer {
            // A null list is shown as an empty one. Any list reply also hides the offline message
            // and stops the spinner.
            items = it ?: emptyList()
            refreshLayout.isRefreshing = false
            offline.visibility = View.GONE
            listView.adapter?.notifyDataSetChanged()
        })
        // An error shows its message in place of the list and stops the spinner; a null error
        // gives empty text.
        viewModel.error.observe(viewLifecycleOwner, Observer {
            refreshLayout.isRefreshing = false
            offline.text = it?.message
            offline.visibility = View.VISIBLE
        })
        // Only a download started here is written; the local tab reloads to show it.
        viewModel.fileData.observe(viewLifecycleOwner, Observer { bytes ->
            val item = downloading ?: return@Observer
            downloading = null
            val file = File(FileActivity.downloadDir, item.filename)
            file.parentFile?.mkdirs()
            // writeBytes replaces any file of the same name in the download folder.
            file.writeBytes(bytes)
            MediaScanKt.scanMediaFile(file)
            viewModel.refresh.value = true
        })
        // The spinner is set by hand because the first load does not come from a swipe.
        refreshLayout.isRefreshing = true
        cloud.getFileList()
    }

    inner class CloudFileAdapter : RecyclerView.Adapter<CloudFileAdapter.CloudFileViewHolder>() {
        inner class CloudFileViewHolder(val binding: CloudFileItemBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * The adapter reads the fragment's items, so swapping the list and calling
         * notifyDataSetChanged is the whole update.
         */
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CloudFileViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_cloud_file, parent, false))

        override fun onBindViewHolder(holder: CloudFileViewHolder, position: Int) {
            val item = items[position]
            holder.binding.setItem(item)
            // Binds at once rather than on the next frame, so a recycled row does not briefly show
            // its old item.
            holder.binding.executePendingBindings()
            // The listener is set again on each bind, so it captures the row's current item.
            holder.itemView.setOnClickListener {
                downloading = item
                cloud.getFile(item.sourceId)
            }
        }
    }
}
