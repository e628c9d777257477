/*
 * Lets the user browse the folder tree under MyApp.sorDirectory, showing the current folder's
 * entries in one RecyclerView and its path as tappable segments in another, and open, search,
 * delete, rename, move, share or upload entries. Both adapters read the fragment's shared state:
 * fileItemList holds the rows and currentPath the folder shown, and navigation, search and the
 * file operations edit these in place before notifying an adapter. A CloudFileViewModel shared
 * with the activity drives the bottom bar through its mode value and also delivers upload results,
 * errors, refresh requests and search queries. Call order matters: onAttach sets the root path,
 * onCreate sets currentPath and builds the adapters, and onActivityCreated wires the view model
 * and views once the view exists.
 */
package com.velsalor.otdrassistant.fragment.file

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.melmemex.dialog.NameInputDialog
import app.ui.binding.ToolbarListBinding
import app.log.Logger
import app.cloud.CloudFileViewModel
import com.google.android.material.snackbar.Snackbar
import com.velsalor.basicmodule.BasicMyApp
import com.velsalor.otdrassistant.FileActivity
import com.velsalor.otdrassistant.MyApp
import com.velsalor.otdrassistant.R
import com.velsalor.otdrassistant.dataClass.FileItem
import com.velsalor.otdrassistant.network.Cloud
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.FrameLayout
import org.apache.commons.io.FileExistsException
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class LocalFileFragment : Fragment() {
    /**
     * When true, each bound row shows its selection checkbox; otherwise the checkbox is GONE.
     */
    private var selectMode = false
    /**
     * While true, taps and long-presses on file rows and path segments do nothing.
     */
    var pasteMode = false
    private lateinit var fileItemList: MutableList<FileItem>
    private lateinit var recordFilesDirPath: String
    private lateinit var currentPath: String
    /**
     * Path of the entry picked with the move button; pasteFile moves it into currentPath. It
     * starts as the root folder.
     */
    private lateinit var pastingSrcPath: String
    private lateinit var fileAdapter: FileListAdapter
    private lateinit var pathAdapter: PathAdapter
    private lateinit var viewModel: CloudFileViewModel
    private lateinit var binding: ToolbarListBinding
    private lateinit var cloud: Cloud
    /**
     * Each of these getters looks the view up again on every access through requireView, so they
     * throw if used before onCreateView returns or after the view is destroyed.
     */
    private val file_recyclerView get() = requireView().findViewById<RecyclerView>(R.id.file_recyclerView)
    private val path_recyclerView get() = requireView().findViewById<RecyclerView>(R.id.path_recyclerView)
    private val bottom_layout get() = requireView().findViewById<FrameLayout>(R.id.bottom_layout)
    private val paste_layout get() = requireView().findViewById<ConstraintLayout>(R.id.paste_layout)
    private val new_folder_layout get() = requireView().findViewById<ConstraintLayout>(R.id.new_folder_layout)
    private val paste_imageButton get() = requireView().findViewById<ImageButton>(R.id.paste_imageButton)
    private val cancel_imageButton get() = requireView().findViewById<ImageButton>(R.id.cancel_imageButton)
    private val new_folder_imageButton get() = requireView().findViewById<ImageButton>(R.id.new_folder_imageButton)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater,R.layout.fragment_local_file,container,false)
        // Lets LiveData used in the layout's binding expressions update while the fragment is
        // alive.
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before onCreate, which needs this root to set currentPath; the !! throws if
        // MyApp.sorDirectory is still null.
        recordFilesDirPath = MyApp.sorDirectory!!
    }
    /**
     * A path that no longer exists is ignored; otherwise the list is reloaded and the path
     * segments are rebuilt before both adapters redraw in full.
     */
    fun navigateTo(file: File) {
        if (!file.exists()) return
        currentPath = file.path
        loadFiles(currentPath)
        fileAdapter.notifyDataSetChanged()
        pathAdapter.loadSegments()
        pathAdapter.notifyDataSetChanged()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so the same view model instance is returned to anything else in
        // that activity that asks for it. cloud must already hold a value or !! throws, and
        // backHandler returns whatever navigateUp returns.
        viewModel = ViewModelProvider(activity!!).get(CloudFileViewModel::class.java).also {
            binding.setListViewModel(it)
            cloud = it.cloud.value!!
            it.backHandler = {
                navigateUp()
            }
        }
        // Both observers, which use viewLifecycleOwner, and setupViews, which uses the view
        // getters, need the view to exist, so they run here rather than in onCreate.
        observeViewModel()
        setupViews()
    }

    fun finishWithFile(file: File) {
        val intent = Intent().apply {
            data = Uri.fromFile(file)
        }
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * Replaces fileItemList with the direct children of path in listFiles order, unsorted.
     * onCreate calls this before any view exists, so the adapter is only notified when view is
     * non-null, since file_recyclerView would throw through requireView.
     */
    private fun loadFiles(path: String){
        val files = File(path).listFiles()
        fileItemList.clear()
        files.forEach {
            if(it.path != path) fileItemList.add(FileItem(it))
        }
        view?.let { file_recyclerView.adapter?.notifyDataSetChanged() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // currentPath must be set before PathAdapter is built, because its init calls
        // loadSegments, which reads currentPath.
        currentPath = recordFilesDirPath
        pastingSrcPath = currentPath
        fileItemList = mutableListOf()
        // Fills the list before any adapter exists; setupViews later attaches fileAdapter, which
        // reads this same list.
        loadFiles(currentPath)
        fileAdapter = FileListAdapter(context!!)
        pathAdapter = PathAdapter(context!!)
    }
    /**
     * Lists every entry anywhere below currentPath whose name contains word (case-sensitive),
     * flattened into one list. Folders are searched into whether or not their own name matches, so
     * a matching folder appears alongside matching entries inside it. The results stay until the
     * list is next reloaded.
     */
    private fun search(word: String) {
        fileItemList.clear()
        val files = File(currentPath).listFiles()
        fun searchFiles(files: Array<File>) {
            files.forEach {
                if (it.name.contains(word)) fileItemList.add(FileItem(it))
                if (it.isDirectory) {
                    val newfiles = it.listFiles()
                    searchFiles(newfiles)
                }
            }
        }
        searchFiles(files)
        fileAdapter.notifyDataSetChanged()
    }
    /**
     * Deletes the file or whole folder without throwing, then drops the row even if the deletion
     * failed. The range change rebinds every later row, because click listeners keep the position
     * they were bound at; with 5 rows and i = 1, rows 1 to 3 of the shortened list are rebound.
     */
    fun deleteAt(i: Int) {
        FileUtils.deleteQuietly(fileItemList[i].file)
        fileItemList.removeAt(i)
        file_recyclerView.adapter?.notifyItemRemoved(i)
        file_recyclerView.adapter?.notifyItemRangeChanged(i, fileItemList.size - i)
    }

    /**
     * Prefills the dialog with the name minus a trailing .sor, so trace1.sor is edited as trace1,
     * and typing trace2 renames it to trace2.sor in the same parent folder.
     */
    fun renameAt(i: Int) {
        val file = fileItemList[i].file
        val oldFilename = file.name
        var filepath = file.parent
        if(!filepath.endsWith("/")) filepath += "/"
        val dialog = NameInputDialog(context!!, true, oldFilename.removeSuffix(".sor"))
        dialog.setCallback { newFilenameInput ->
            if(newFilenameInput == null) return@setCallback
            // ".sor" is stripped for editing and added back for a .sor file; other files and
            // folders keep the name as typed.
            val newFilename = newFilenameInput + (if(file.isDirectory || !oldFilename.endsWith(".sor")) "" else ".sor")
            val newdst = filepath + newFilename
            Logger.log("new filename $newFilename")
            // commons-io directoryContains is false while the target does not exist, so the move
            // runs only for a free name, and keeping the old name ends in the same_filename error.
            // If the move throws, the row keeps its old file but is still redrawn and the dialog
            // still closes.
            if(newFilenameInput.isEmpty()) dialog.showError(getString(R.string.filename_cannot_be_empty))
            else if(!FileUtils.directoryContains(File(filepath), File(newdst))){
                try {
                    if (file.isDirectory) FileUtils.moveDirectory(file, File(newdst))
                    else FileUtils.moveFile(file, File(newdst))
                    fileItemList[i] = FileItem(File(newdst))
                }catch (e: Exception){
                    Toast.makeText(context,getString(R.string.failed_to_rename_file), Toast.LENGTH_LONG).show()
                }
                Logger.log("rename")
                file_recyclerView.adapter?.notifyItemChanged(i)
                dialog.cancel()
            }
            else dialog.showError(getString(R.string.same_filename))
        }
        dialog.show()

    }
    fun shareAt(i: Int) {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(BasicMyApp.getAppContext()!!,"com.velsalor.otdrassistant.provider", fileItemList[i].file)
        else Uri.fromFile(fileItemList[i].file)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "application/octet-stream"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context?.startActivity(intent)
    }
    fun uploadAt(i: Int){
        cloud.uploadFile(fileItemList[i].file)
    }
    /**
     * Moves to the parent folder unless currentPath equals recordFilesDirPath as a string, so it
     * never climbs above the root. The result tells whether a step was taken and is what
     * viewModel.backHandler returns.
     */
    fun navigateUp(): Boolean {
        return if (currentPath != recordFilesDirPath) {
            val parentFile = File(currentPath).parentFile
            navigateTo(parentFile)
            true
        } else {
            return false
        }
    }
    private fun observeViewModel() {
        // Mode 0 shows the new-folder bar and hides the paste bar; 1 swaps them and returns early
        // so the final line does not hide the paste bar again; 2 hides both; any other value
        // leaves both as they are.
        viewModel.mode.observe(viewLifecycleOwner, Observer {
            if(it == null) return@Observer
            if(it == 0){
                new_folder_layout.visibility = View.VISIBLE
            }
            else if(it == 1){
                new_folder_layout.visibility = View.INVISIBLE
                paste_layout.visibility = View.VISIBLE
                return@Observer
            }
            else if(it == 2){
                new_folder_layout.visibility = View.INVISIBLE
            }
            else return@Observer
            paste_layout.visibility = View.INVISIBLE
        })

        viewModel.uploaded.observe(viewLifecycleOwner, Observer {
            // Shows a one-second Snackbar only when the value is true; !! throws on null.
            if (it!!) Snackbar.make(binding.root,getString(R.string.file_uploaded), 1000).show()
        })

        viewModel.error.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context,it!!.message, Toast.LENGTH_LONG).show()
        })

        viewModel.refresh.observe(viewLifecycleOwner, Observer {
            it?.let {
                if(it)
                    // Reloads only when at the root or at FileActivity.downloadDir. Deeper folders
                    // keep their current listing.
                    if(currentPath == recordFilesDirPath || currentPath == FileActivity.downloadDir) {
                        Logger.log("list")
                        loadFiles(currentPath)
                    }
            }
        })
        // Each non-null query replaces the list with results from below currentPath.
        viewModel.searchQuery.observe(viewLifecycleOwner, Observer {
            it?.let {
                search(it)
            }
        })
    }

    private fun setupViews(){
        file_recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = fileAdapter
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        path_recyclerView.run {
            // Horizontal, so the path segments run left to right in one row.
            val linearLayoutManager = LinearLayoutManager(this.context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            layoutManager = linearLayoutManager
            adapter = pathAdapter
        }

        // A failed paste leaves mode at 1, so the paste bar stays up and the user can go to
        // another folder or cancel; success returns to mode 0.
        paste_imageButton.setOnClickListener {
            if (pasteFile()) viewModel.mode.value = 0
        }
        cancel_imageButton.setOnClickListener {
            viewModel.mode.value = 0
        }
        new_folder_imageButton.setOnClickListener {
            createNewFolder()
        }
    }
    /**
     * Picks a free default name by appending 1, 2 and so on to the new_folder string: if that name
     * and the name plus 1 both exist, the loop settles on the name plus 2.
     */
    private fun createNewFolder() {
        //create name
        var name = currentPath + "/" + context!!.getString(R.string.new_folder)
        var index = 1
        while(FileUtils.directoryContains(File(currentPath), File(name))) {
            name = currentPath + "/" + context!!.getString(R.string.new_folder) + index
            index += 1
        }

        // show dialog
        val dialog = NameInputDialog(context!!, false, File(name).name)
        var destination = currentPath
        dialog.setCallback { newFilename ->
            if(newFilename == null) return@setCallback
            destination = currentPath + "/" + newFilename

            // As in renameAt, an empty name or one already present keeps the dialog open with an
            // error. mkdir creates only the last folder level, so a name whose parent is missing
            // fails with the toast. A new folder is appended at the end of the list rather than in
            // listFiles order.
            if(newFilename.isEmpty()) dialog.showError(getString(R.string.filename_cannot_be_empty))
            else if(!FileUtils.directoryContains(File(currentPath), File(destination))){
                val folder = File(destination)
                if (!folder.mkdir()) Toast.makeText(context,getString(R.string.failed_to_mkdir), Toast.LENGTH_LONG).show()
                else {
                    fileItemList.add(FileItem(folder))
                    file_recyclerView.adapter?.notifyItemInserted(fileItemList.size-1)
                    file_recyclerView.adapter?.notifyItemRangeChanged(fileItemList.size-1,1)
                }
                dialog.cancel()
            }
            else dialog.showError(getString(R.string.same_filename))
        }
        dialog.show()
    }
    /**
     * Moves the entry at pastingSrcPath into currentPath without creating currentPath, then
     * appends a row for it and returns true. FileExistsException is a subclass of IOException, so
     * it must be caught first; pasting into the folder that already holds the entry lands there
     * because the destination exists. Any other IOException, such as moving a folder into its own
     * subfolder, shows the subdirectory message.
     */
    private fun pasteFile(): Boolean {
        try{
            val folderName = File(pastingSrcPath).name
            if (File(pastingSrcPath).isDirectory) FileUtils.moveDirectoryToDirectory(File(pastingSrcPath), File(currentPath), false)
            else FileUtils.moveFileToDirectory(File(pastingSrcPath), File(currentPath), false)
            val file = File(currentPath + "/" + folderName)
            fileItemList.add(FileItem(file))
            file_recyclerView.adapter?.notifyItemInserted(fileItemList.size-1)
            file_recyclerView.adapter?.notifyItemRangeChanged(fileItemList.size-1,1)
            return true
        }catch(e: FileExistsException){
            Toast.makeText(context, context!!.getString(R.string.des_exists), Toast.LENGTH_LONG).show()
        }
        catch (e: IOException){
            Toast.makeText(context, context!!.getString(R.string.cannot_move_folder_to_subdirectory), Toast.LENGTH_LONG).show()
        }
        return false
    }

    /**
     * Rows come straight from fileItemList, which the fragment edits and then notifies about; the
     * adapter keeps no copy.
     */
    inner class FileListAdapter(context: Context): RecyclerView.Adapter<FileListAdapter.FileViewHolder>(){
        private val inflater = LayoutInflater.from(context)

        inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val selectBox: CheckBox = itemView.findViewById(R.id.select_checkBox)
            val iconView: ImageView = itemView.findViewById(R.id.icon_imageView)
            val filenameView: TextView = itemView.findViewById(R.id.filename_textView)
            val modifiedTimeView: TextView = itemView.findViewById(R.id.modified_time_textView)

            init {
                itemView.isLongClickable = true
            }

        }

        override fun getItemCount(): Int {
            return fileItemList.size
        }
        @SuppressLint("SimpleDateFormat", "InflateParams")
        override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
            val file = fileItemList[position]

            // A .sor file in any letter case is returned to the caller through finishWithFile, a
            // .pdf does nothing, and anything else goes to navigateTo as a folder.
            holder.itemView.setOnClickListener{
                if(!pasteMode){
                    when {
                        file.file.name.endsWith(".sor", true) -> finishWithFile(file.file)
                        file.file.name.endsWith(".pdf", true) -> {}
                        else -> navigateTo(file.file)
                    }
                }
            }
            // The popup takes new_folder_layout's size and is anchored to bottom_layout with a y
            // offset of minus its height, so it lies over the bottom bar rather than below it. Its
            // actions use the position captured at bind time, which the range notifications
            // elsewhere keep current.
            holder.itemView.setOnLongClickListener{
                if(!pasteMode){
                    val popupView = LayoutInflater.from(this@LocalFileFragment.context).inflate(R.layout.popup_file_operation, null)
                    val popupWindow = PopupWindow(popupView, new_folder_layout.width, new_folder_layout.height, true)
                    popupView.findViewById<ImageButton>(R.id.delete_button).setOnClickListener {
                        deleteAt(position)
                        popupWindow.dismiss()
                    }
                    popupView.findViewById<ImageButton>(R.id.rename_button).setOnClickListener {
                        renameAt(position)
                        popupWindow.dismiss()
                    }
                    popupView.findViewById<ImageButton>(R.id.move_button).setOnClickListener {
                        // Only remembers the source; mode 1 brings up the paste bar, and the move
                        // itself happens in pasteFile.
                        pastingSrcPath = file.file.path
                        viewModel.mode.value = 1
                        popupWindow.dismiss()
                    }
                    val uploadBtn = popupView.findViewById<ImageButton>(R.id.upload_button)
                    // Folders get neither an upload nor a share button.
                    if(file.file.isDirectory) uploadBtn.visibility = View.GONE
                    else
                        uploadBtn.setOnClickListener {
                        uploadAt(position)
                        popupWindow.dismiss()
                    }
                    val shareBtn = popupView.findViewById<ImageButton>(R.id.share_button)
                    if(file.file.isDirectory) shareBtn.visibility = View.GONE
                    else
                        shareBtn.setOnClickListener {
                        shareAt(position)
                        popupWindow.dismiss()
                    }

                    popupWindow.showAsDropDown(bottom_layout, 0, -bottom_layout.height, Gravity.START)
                }
                // Returning true consumes the long-press, even in paste mode, so no tap follows
                // it.
                true
            }

            holder.selectBox.apply {
                isChecked = file.selected
                visibility = if(selectMode) View.VISIBLE else View.GONE
                setOnCheckedChangeListener { _, isChecked ->
                    file.selected = isChecked
                }
            }

            holder.iconView.setImageResource(if(file.file.isDirectory) R.drawable.ic_folder_black_24dp else R.drawable.ic_description_black_24dp)
            holder.filenameView.text = file.file.name
            // A new formatter is made on each bind; if formatting throws, the text is left as it
            // was.
            try {
                holder.modifiedTimeView.text = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date(file.file.lastModified()))
            }catch (e: Exception){}
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
            val view = inflater.inflate(R.layout.item_file, parent, false)
            return FileViewHolder(view)
        }

    }
    /**
     * Shows the path from the root down as tappable segments, with the root labelled Phone.
     */
    inner class PathAdapter(context: Context): RecyclerView.Adapter<PathAdapter.PathViewHolder>(){
        private val inflater = LayoutInflater.from(context)
        private var segments: List<String> = ArrayList()

        inner class PathViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
            val pathTextView: TextView = itemView.findViewById(R.id.path_textView)
        }

        init {
            loadSegments()
        }

        override fun getItemCount(): Int {
            // The count comes from path depth, not from segments: a root of /storage/x/sor splits
            // into 4 parts and /storage/x/sor/a/b into 6, giving 6 - 4 + 1 = 3, matching Phone, a,
            // b. The two must agree, since onBindViewHolder indexes segments.
            val startH = recordFilesDirPath.split("/")
            return currentPath.split("/").size - startH.size + 1
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: PathViewHolder, position: Int) {
            holder.pathTextView.text = segments[position] + "/"
            holder.itemView.setOnClickListener {
                if(!pasteMode){
                    // Rebuilds the path from the root plus segments 1 to position: for position 2
                    // of Phone, a, b this gives root/a/b. Position 0 gives the root with a
                    // trailing slash, which File drops, so currentPath again equals
                    // recordFilesDirPath.
                    var path = "$recordFilesDirPath/"
                    for(i in 1..position){
                        // separate nested folder names
                        if(i > 1) path += "/"
                        path += segments[i]
                    }
                    navigateTo(File(path))
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PathViewHolder {
            val view = inflater.inflate(R.layout.item_path, parent, false)
            return PathViewHolder(view)
        }
        fun loadSegments(){
           // Replaces the root prefix with the label Phone and splits on the slash, so root/a
           // gives Phone, a. It has to be called again whenever currentPath changes, as navigateTo
           // does.
           segments = currentPath.replace(recordFilesDirPath,"Phone").split("/")
        }
    }

}
