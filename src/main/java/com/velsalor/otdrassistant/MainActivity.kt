/*
 * Runs the main OTDR screen. It drives a measuring device over Bluetooth through a BluetoothDriver
 * command queue, plots the returned trace and opens or saves SOR files through the shared
 * SorDeliver. Replies reach handleReceivedData, which routes each cmd to a parser that fills
 * SorDeliver, the chart and MainViewModel. The measureState LiveData sequences the commands, and
 * the replies move measureState on. Four chart markers, A, B and their two label points, are
 * placed and filled through ViewModel LiveData and redrawn with setMarkerData. onCreate builds the
 * executor and binds the layout before setupNavigation calls setupChart, which needs both.
 */
package com.velsalor.otdrassistant

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.velridor.sorlibinternal.SorDeliver
import com.velsalor.basicmodule.BasicMyApp
import com.velsalor.basicmodule.tool.getFilePathByUri
import app.log.Logger
import app.util2.DecimalFormatter
import app.util2.NumberFormatter
import app.binding.model.DataPoint
import app.binding.model.LabelDataPoint
import app.binding.model.LineChartData as LineMarkerChartData
import app.binding.model.LinkedDataPoint
import app.binding.model.MarkerFilter
import app.binding.model.PathCompressor
import app.binding.model.SamplePoint
import app.binding.model.ValueUtils
import com.velsalor.otdrassistant.customizedView.helloCharts.LineMarkerChartView
import app.melmemex.measure.EventItem
import app.melmemex.measure.EventKindParser
import app.melmemex.measure.MeasureMode
import app.melmemex.measure.MeasureTime
import app.melmemex.measure.PulseWidth
import app.melmemex.measure.Range
import app.melmemex.measure.Wavelength
import app.ui.binding.DrawerBinding
import app.ui.MediaScanKt
import app.melmemex.dialog.DeviceDetailDialog
import com.velsalor.otdrassistant.dialog.SelectDeviceDialog
import app.melmemex.dialog.SettingsDialog
import com.velsalor.otdrassistant.fragment.main.AnalysisFragment
import com.velsalor.otdrassistant.fragment.main.ProfileFragment
import app.codec.HexCodec
import app.codec.ScaleSteps
import com.velsalor.otdrassistant.viewModel.MainViewModel
import app.command.BluetoothDriver
import app.command.CommandQueue
import app.command.CommandResult
import com.tencent.mmkv.MMKV
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.util.ChartUtils
import lecho.lib.hellocharts.gesture.ContainerScrollType
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Also receives drawer menu clicks through onNavigationItemSelected, which closes the drawer after
 * any item.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * ToggleButton flips its state before onClick runs. An unchecked button here therefore means
     * it was already checked, and it is simply checked again; otherwise page 0 is selected.
     */
    private class ProfileToggleClickListener(val button: ToggleButton, val activity: MainActivity): View.OnClickListener {
        override fun onClick(v: View?) {
            if (!button.isChecked)
                button.isChecked = true
            else
                activity.viewModel.selectedPage.value = 0
        }
    }

    /**
     * Follows the same pattern as the profile listener, selecting page 1.
     */
    private class AnalysisToggleClickListener(val button: ToggleButton, val activity: MainActivity): View.OnClickListener {
        override fun onClick(v: View?) {
            if (!button.isChecked)
                button.isChecked = true
            else
                activity.viewModel.selectedPage.value = 1
        }

    }

    /**
     * Without coarse location, this shows a non-cancelable explanation whose OK closes it and then
     * asks for permissions; with the permission, it asks at once. requestPermissions itself asks
     * only when location or storage is still missing.
     */
    private class LocationPermissionClickListener(
        val layout: ConstraintLayout,
        private val activity: MainActivity
    ): View.OnClickListener {
        override fun onClick(v: View) {
            when {
                ContextCompat.checkSelfPermission(
                    activity,
                    "android.permission.ACCESS_COARSE_LOCATION"
                ) != PackageManager.PERMISSION_GRANTED -> {
                    AlertDialog.Builder(activity).apply {
                        setMessage(layout.context.getString(R.string.grant_permission_location))
                        setPositiveButton(activity.getString(R.string.ok), DialogInterface.OnClickListener { dialog, _ -> dialog.cancel(); activity.requestPermissions() })
                        setCancelable(false)
                        show()
                    }
                }
                else -> {
                    activity.requestPermissions()
                }
            }
        }
    }

    /**
     * The page count comes from titles, which the init block fills with two entries. Any position
     * other than 1 yields the profile fragment.
     */
    private class MainPagerAdapter(
        fm: FragmentManager,
        behavior: Int,
        activity: MainActivity,
        private val profileFragment: ProfileFragment,
        private val analysisFragment: AnalysisFragment
    ) : FragmentPagerAdapter(fm, behavior) {
        private val titles = mutableListOf<String>()

        override fun getCount() = titles.size
        override fun getPageTitle(position: Int): CharSequence = titles[position]
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> profileFragment
                1 -> analysisFragment
                else -> profileFragment
            }
        }

        init {
            titles.add("Profile")
            titles.add("Analysis")
        }
    }

    /**
     * invoke returns the "response" object of data. A missing key throws from get, and null data
     * makes the cast throw.
     */
    private class ReceivedDataResponse(val data: JSONObject?) : () -> JSONObject {
        override fun invoke(): JSONObject = data?.get("response") as JSONObject
    }

    /**
     * These listener objects close their dialog with cancel. DialogNoOpListener does nothing, and
     * the save dialog uses it for the positive button, which gets its own listener after show.
     */
    object DialogCancelListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) { dialog.cancel() }
    }

    object AlertCancelListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) { dialog.cancel() }
    }

    object NoticeCancelListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) { dialog.cancel() }
    }

    object StartupDialogCancelListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) { dialog.cancel() }
    }

    object DialogNoOpListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) { }
    }

    object PermissionDenyCancelListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) { dialog.cancel() }
    }


    companion object {
        /**
         * Because it lives in the companion, every MainActivity instance shares one SorDeliver
         * with its scan result, sample lists and volData.
         */
        val sorDeliver = SorDeliver("EXAMPLEVENDOR")
    }
    
    /**
     * threadCount is one less than the core count, capped at 4 and then raised to at least 2. So 8
     * cores give 4, 4 cores give 3, and 2 cores give 2.
     */
    private val cpuCount = Runtime.getRuntime().availableProcessors()
    private val threadCount = (cpuCount - 1).coerceAtMost(4)
        .coerceAtLeast(2)
    /**
     * Created in onCreate and handed to the chart line in setupChart, so it must exist before
     * setupNavigation runs.
     */
    private lateinit var executor: ScheduledThreadPoolExecutor

    /**
     * Seeded from the driver in initTransceiver and updated on ACTION_STATE_CHANGED.
     * onOpticalSwitchToggled uses it to choose between asking to enable Bluetooth and picking a
     * device.
     */
    private var bluetoothEnabled = false
    /**
     * These stay null until onCreateOptionsMenu runs, so the LiveData observers update them with
     * safe calls.
     */
    private var opticalSwitchItem: MenuItem? = null
    private var realtimeSwitchItem: MenuItem? = null
    private var autoSaveItem: MenuItem? = null

    /**
     * Holds the single trace line, the four markers and one SamplePoint per event. resetChart
     * removes only the SamplePoints.
     */
    private val chartData = LineMarkerChartData()
    private lateinit var line: Line
    private lateinit var markerA: LinkedDataPoint
    private lateinit var markerB: LinkedDataPoint
    private lateinit var markerAFlr: LabelDataPoint
    private lateinit var markerBFlr: LabelDataPoint

    /**
     * Holds the raw SOR bytes from the last get_mf reply. saveFile writes them and then clears
     * this and hasData.
     */
    private var sorContent: ByteArray? = null
    private lateinit var connectLayout: ConstraintLayout
    private lateinit var connectingProgressBar: ProgressBar
    private lateinit var connectedLayout: ConstraintLayout
    private lateinit var serialTextView: TextView
    private lateinit var moduleTextView: TextView
    /**
     * A lazily created map from view id to view, used by findChartView.
     */
    private var viewCache: MutableMap<Int, View>? = null

    private lateinit var viewModel: MainViewModel
    private lateinit var binding: DrawerBinding
    /**
     * Assigned in initTransceiver, the last step of onCreate. Any use before that throws for an
     * uninitialized lateinit.
     */
    private lateinit var transceiver: BluetoothDriver

    /**
     * Main-thread handler that schedules delayed get_ms polls.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * resetChart sets this to true. The first realtime frame after that is drawn with
     * setKeepViewport(false), and later frames with true.
     */
    private var firstLoad = true
    /**
     * When set, the next status 0 or 2 reply is ignored and the flag is cleared.
     */
    private var skipNextStatus = false
    /**
     * Set when SOR bytes arrive and cleared by a save or a reset. It controls whether the save
     * menu item shows and gates saveFile.
     */
    private var hasData = false

    /**
     * Request code 2 routes the result, in onActivityResult, to transceiver.handleActivityResult.
     */
    fun enableBluetooth() {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(intent, 2)
    }

    /**
     * These request methods only enqueue a command. handleReceivedData routes each reply by its
     * cmd name to the matching parser.
     */
    fun requestWaveform() {
        transceiver.enqueue(CommandResult("get_wd"))
    }

    fun requestEventList() {
        transceiver.enqueue(CommandResult("get_el"))
    }

    fun requestMeasureFeatures() {
        transceiver.enqueue(CommandResult("get_mf"))
    }

    fun requestArPlus() {
        transceiver.enqueue(CommandResult("get_arplus"))
    }

    /**
     * Asks for both permissions under request code 0 when either is missing.
     * onRequestPermissionsResult handles the outcome.
     */
    fun requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        }
    }

    /**
     * The dialog's callback receives the chosen device and starts connecting to it.
     */
    fun showDeviceSelector() {
        val dialog = SelectDeviceDialog(this) {
            transceiver.connectDevice(it)
            // connectionState 1 marks the connection as in progress until the receiver reports state
            // 0 or 1.
            viewModel.connectionState.setValue(1)
        }
        dialog.show()
    }

    fun showConnectDialog() {
        val dialog = DeviceDetailDialog(this)
        dialog.show()
    }

    fun startMeasure() {
        // markerPlacement 2 puts all markers at index 0. The id is bumped before it is written into the
        // command, so each start carries a new measure_id.
        viewModel.markerPlacement.setValue(2)
        incrementMeasureId()
        resetChart()
        // Every parameter is read from the ViewModel and cast. Range, wavelength, pulse width,
        // measure time, the thresholds, measure type and measure mode must therefore all hold
        // values.
        val params = JSONObject()
        params.put("measure_id", viewModel.measureId.getValue())
        params.put("RD", (viewModel.range.getValue() as Range).meter)
        params.put("WL", (viewModel.wavelength.getValue() as Wavelength).nanometer)
        params.put("PW", (viewModel.pulseWidth.getValue() as PulseWidth).nanosecond)
        params.put("AT", (viewModel.measureTime.getValue() as MeasureTime).second)
        // IOR and BC are sent only for 1310 or 1550 nm, with 5 and 1 decimals. Any other
        // wavelength sends neither key.
        when ((viewModel.wavelength.getValue() as Wavelength).nanometer) {
            1310 -> {
                params.put("IOR", DecimalFormatter.formatDecimal(viewModel.refractiveRate1310.value as Double, 5))
                params.put("BC", DecimalFormatter.formatDecimal(viewModel.scatterCoefficient1310.value as Double, 1))
            }
            1550 -> {
                params.put("IOR", DecimalFormatter.formatDecimal(viewModel.refractiveRate1550.value as Double, 5))
                params.put("BC", DecimalFormatter.formatDecimal(viewModel.scatterCoefficient1550.value as Double, 1))
            }
        }
        params.put("LT", DecimalFormatter.formatDecimal(viewModel.spliceLoss.value as Double, 2))
        params.put("RT", DecimalFormatter.formatDecimal(viewModel.reflectionThreshold.value as Double, 2))
        params.put("ET", DecimalFormatter.formatDecimal(viewModel.endThreshold.value as Double, 2))
        params.put("MM", (viewModel.measureType.getValue() as Number).toInt())
        params.put("SM", (viewModel.measureMode.getValue() as MeasureMode).mode)
        transceiver.enqueue(CommandResult("start_measure", params))
        // For measureType 1, the same thresholds are copied into sorDeliver.sr as floats. BC and
        // IOR become 0f for wavelengths other than 1310 and 1550.
        val measureType = viewModel.measureType.getValue() as Int?
        if (measureType != null && measureType == 1) {
            sorDeliver.sr.apply {
                fBC = when ((viewModel.wavelength.getValue() as Wavelength).nanometer) {
                    1310 -> (viewModel.scatterCoefficient1310.getValue() as Number).toFloat()
                    1550 -> (viewModel.scatterCoefficient1550.getValue() as Number).toFloat()
                    else -> 0f
                }
                fET = (viewModel.endThreshold.getValue() as Number).toFloat()
                fIOR = when ((viewModel.wavelength.getValue() as Wavelength).nanometer) {
                    1310 -> (viewModel.refractiveRate1310.value as Number).toFloat()
                    1550 -> (viewModel.refractiveRate1550.value as Number).toFloat()
                    else -> 0f
                }
                fLT = (viewModel.spliceLoss.value as Number).toFloat()
                fRT = (viewModel.reflectionThreshold.value as Number).toFloat()
            }
        }
        Logger.log("fBC ${sorDeliver.sr.fBC} fIOR ${sorDeliver.sr.fIOR}")
        // fileDate shows the wavelength, for example "1550nm", until a file or a new measurement
        // replaces it.
        viewModel.fileDate.value = "" + (viewModel.wavelength.getValue() as Wavelength).nanometer + "nm"
    }

    /**
     * Drops any queued waveform polls so none follow the stop. It then asks once for get_wdmv,
     * whose reply fills volData, and then for stop_measure, whose reply schedules a status poll 2
     * s later.
     */
    fun stopMeasure() {
        transceiver.removeCommands(listOf("get_wd", "get_wdmv"))
        transceiver.enqueue(CommandResult("get_wdmv"))
        transceiver.enqueue(CommandResult("stop_measure"))
    }

    // direction 0 moves the marker left, 1 moves it right; fromView moves by a tenth of the visible width
    fun moveMarker(point: DataPoint, direction: Int, fromView: Boolean = false) {
        // Markers that are not filled stay put. Moving left, markerAFlr and markerA stop at 0,
        // markerB stops at markerA and markerBFlr stops at markerB. Moving right, markerAFlr stops
        // at markerA, markerA stops at markerB, and markerB and markerBFlr stop at line.values.size -
        // 1.
        if (!point.isFilled) return
        if (direction == 0) {
            // With fromView the step is currentViewport.width() / 10 / fDPS truncated to an integer.
            // For g() of 1000 and fDPS of 2.5 that is 40 indices. A step that truncates to 0
            // leaves the marker where it is.
            point.index -= if (fromView) {
                ((findChartView(R.id.chart) as LineMarkerChartView).currentViewport.width() / 10.0 / sorDeliver.sr.fDPS).toInt()
            } else 1
            // Each clamp reads the current index of the bounding marker. The callers therefore
            // move the bounding marker first, as the moveDirection observers do.
            if (point == markerA || point == markerAFlr) {
                if (point.index < 0) {
                    point.index = 0
                }
            } else if (point == markerB) {
                if (point.index < markerA.index) {
                    point.index = markerA.index
                }
            } else if (point == markerBFlr) {
                if (point.index < markerB.index) {
                    point.index = markerB.index
                }
            }
        } else if (direction == 1) {
            point.index += if (fromView) {
                ((findChartView(R.id.chart) as LineMarkerChartView).currentViewport.width() / 10.0 / sorDeliver.sr.fDPS).toInt()
            } else 1
            if (point == markerAFlr) {
                if (point.index > markerA.index) {
                    point.index = markerA.index
                }
            } else if (point == markerA) {
                if (point.index > markerB.index) {
                    point.index = markerB.index
                }
            } else if (point == markerB || point == markerBFlr) {
                if (point.index > line.values.size - 1) {
                    point.index = line.values.size - 1
                }
            }
        }
        // A label point follows the trace: its offset becomes the y value of the point at its new
        // index.
        if (point is LabelDataPoint) {
            point.offset = (line.values[point.index] as PointValue).y
        }
    }

    /**
     * Rebuilds the event table and the blue event markers from a scan result. Each of the first
     * cKEN events becomes an EventItem numbered from 1 and a SamplePoint at its iSLI index, so
     * cKEN 3 gives markers 1, 2 and 3. aKE must hold at least cKEN events.
     */
    fun showScanResult(result: SorDeliver.ScanResult) {
        val events = result.aKE
        val eventItems = ArrayList<EventItem>()
        MarkerFilter.removeMarkers(chartData)
        for (i in 0 until result.cKEN) {
            eventItems.add(HexCodec.toEventItem(events[i], result.fDPS, i + 1))
            val sample = SamplePoint(line, result.aKE[i].iSLI)
            sample.color = ChartUtils.COLOR_BLUE
            sample.number = i + 1
            chartData.addValue(sample)
        }
        (findChartView(R.id.chart) as LineMarkerChartView).setLineMarkerChartData(chartData)
        viewModel.eventList.value = eventItems
    }

    /**
     * Pairs db[i] with distance[i] as x = distance and y = dB, so distance must be at least as
     * long as db. The whole line is replaced, and setKeepViewport(true) is applied after the data.
     */
    fun plotWaveform(db: List<Double>, distance: List<Double>) {
        val points = arrayListOf<PointValue>()
        for (i in db.indices) {
            points.add(PointValue(distance[i].toFloat(), db[i].toFloat()))
        }
        line.values = points
        (findChartView(R.id.chart) as LineMarkerChartView).setLineMarkerChartData(chartData)
        (findChartView(R.id.chart) as LineMarkerChartView).setKeepViewport(true)
    }

    /**
     * A failed read shows a snackbar; an exception is only logged. A range of 1000 m or more is
     * divided by 1000, so iRD 2500 gives "2.5" for NumberFormatter plus "km", while 800 gives
     * "800m". Pulse widths of 1000 ns or more become µs the same way, so iPW 1500 gives
     * "1.5µs".
     */
    fun openSorFile(path: String) {
        try {
            // On success the chart is reset first, which clears earlier event markers. It is then
            // redrawn from the file's dB and distance lists and its scan result.
            if (sorDeliver.readFile(path)) {
                resetChart()
                val db = sorDeliver.getDBList()
                val distance = sorDeliver.getDistanceList()
                plotWaveform(db, distance)
                showScanResult(sorDeliver.sr)
                // fileName shows the file's name with its extension, and fileDate shows the
                // wavelength, for example "1310nm".
                viewModel.fileName.setValue(File(path).name)
                viewModel.fileDate.setValue("" + sorDeliver.sr.iWL + "nm")
                viewModel.fileComment.setValue(
                    sorDeliver.sr.iRD.let {
                        StringBuilder().apply {
                            if (it >= 1000) {
                                append(NumberFormatter.trimTrailingZeros((it / 1000.0).toString()))
                                append("km")
                            } else {
                                append(it)
                                append('m')
                            }
                        }.toString()
                    }
                )
                viewModel.fileTitle.setValue(
                    sorDeliver.sr.iPW.let {
                        if (it >= 1000) {
                            NumberFormatter.trimTrailingZeros((it / 1000.0).toString()) + "\u03bcs"
                        } else it.toString() + "ns"
                    }
                )
            } else {
                Snackbar.make(binding.root, getString(R.string.failed_open_file), 1000).show()
            }
        } catch (e: Exception) {
            Logger.log("exp: $e")
        }
    }

    /**
     * The file item opens FileActivity only when write storage permission is granted; otherwise an
     * OK-only dialog is shown. The help item starts TutorialActivity.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.file -> {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    val dialog = AlertDialog.Builder(this)
                    dialog.setMessage(getString(R.string.grant_permission_storage))
                    dialog.setPositiveButton(getString(R.string.ok), DialogCancelListenerB())
                    dialog.setCancelable(false)
                    dialog.show()
                } else {
                    try {
                        // Request code 123 brings the picked file's URI back to onActivityResult,
                        // which opens it as a SOR file.
                        startActivityForResult(
                            Intent(Intent.ACTION_GET_CONTENT).apply {
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                setClass(this@MainActivity, FileActivity::class.java)
                            }, 123
                        )
                    } catch (e: Exception) {
                        Logger.log(e.toString())
                    }
                }
            }
            R.id.help -> startActivity(Intent(this, TutorialActivity::class.java))
        }
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * The reply's "content" hex string becomes the SOR bytes. With autoSave on, they are saved at
     * once without a name dialog; otherwise the menu is refreshed so the save item appears.
     * autoSave must hold a value.
     */
    fun parseSorContent(obj: JSONObject) {
        sorContent = DecimalFormatter.hexToBytes(obj.getString("content"))
        hasData = true
        if (viewModel.autoSave.getValue()!!) {
            saveFile(true)
        } else {
            invalidateOptionsMenu()
        }
    }

    /**
     * Does nothing unless SOR bytes are held. Files go into a folder per day, named yyyyMMdd,
     * under MyApp.sorDirectory, and each file is named by the time as HHmmss.sor.
     */
    @SuppressLint("SimpleDateFormat")
    fun saveFile(autoMode: Boolean = false) {
        if (hasData && sorContent != null) {
            val date = Date()
            val dateStr = SimpleDateFormat("yyyyMMdd").format(date)
            val pathStr = MyApp.sorDirectory + "/" + dateStr
            val dir = File(pathStr)
            // mkdir creates only the last folder, so MyApp.sorDirectory itself must already exist.
            if (dir.exists() || dir.mkdir()) {
                var baseName = pathStr + "/" + SimpleDateFormat("HHmmss").format(date)
                var saveFile = File("$baseName.sor")
                var number = 1
                // If 101530.sor exists, the name gains "(1)". The loop keeps appending numbered
                // suffixes until no file has the name.
                while (saveFile.exists()) {
                    baseName = "$baseName($number)"
                    saveFile = File("$baseName.sor")
                    number++
                }
                // Reads saveFile when it is called, so the name chosen in the dialog is the one
                // written. On success it shows a snackbar, passes the file to
                // MediaScanKt.scanMediaFile and shows its name; a failure is logged and reported.
                // Either way the bytes and hasData are cleared and the menu is refreshed, so the
                // same data cannot be saved twice.
                fun save() {
                    try {
                        Logger.log("path: ${saveFile.path}")
                        with(FileOutputStream(saveFile)) {
                            write(sorContent)
                            flush()
                            close()
                        }
                        Snackbar.make(binding.root, getString(R.string.file_saved), 2000).show()
                        MediaScanKt.scanMediaFile(saveFile)
                        viewModel.fileName.setValue(saveFile.name)
                    } catch (e: Exception) {
                        Logger.log(e.toString())
                        Snackbar.make(binding.root, getString(R.string.faild_save_file), 2000).show()
                    }
                    sorContent = null
                    hasData = false
                    invalidateOptionsMenu()
                }
                // Auto mode saves under the generated name. Otherwise the user can first edit the
                // name in a dialog.
                if (autoMode) {
                    save()
                } else {
                    val editText = EditText(this).apply {
                        setText(saveFile.nameWithoutExtension)
                    }
                    val dialog = AlertDialog.Builder(this).apply {
                        setTitle(getString(R.string.input_filename))
                        setView(editText)
                        setPositiveButton(getString(R.string.ok), DialogNoOpListener)
                        setNegativeButton(getString(R.string.cancel), DialogCancelListenerC())
                    }.create()
                    dialog.show()
                    // The positive button's listener is replaced after show, so the dialog stays
                    // open when the typed name already exists and an error appears on the field.
                    // Only a new name saves the file and closes the dialog. The typed text is used
                    // as is, with .sor appended.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                saveFile = File(pathStr + "/" + editText.text + ".sor")
                                Logger.log("filename " + saveFile.absolutePath)
                                if (saveFile.exists()) {
                                    Logger.log("file exists")
                                    editText.error = getString(R.string.input_another_filename)
                                } else {
                                    save()
                                    dialog.cancel()
                                }
                            }
                        })
                }
            } else {
                Toast.makeText(this, getString(R.string.failed_to_mkdir), Toast.LENGTH_LONG).show()
            }
        }
    }

    class DialogCancelListenerB : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }

    class DialogCancelListenerC : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }


    /**
     * Runs from onStart with the activity's current intent, so the same URI is opened again on
     * every start while the intent is unchanged. A failed path lookup or a null path shows a
     * toast.
     */
    fun handleIntentUri(intent: Intent?) {
        intent?.data?.let { uri ->
            try {
                openSorFile(getFilePathByUri(BasicMyApp.appContext!!, uri)!!)
            } catch (e: Exception) {
                Toast.makeText(this, "failed to open file", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Dispatches a reply by its cmd value, and a reply without cmd makes get throw. data defers
     * the non-null assertion, so a null obj matches no branch and throws nowhere. Replies to
     * check_protocol_ver and up_el are accepted but ignored.
     */
    fun handleReceivedData(obj: JSONObject?) {
        val data = { obj!! }
        when(obj?.get("cmd")) {
            "check_protocol_ver" -> {

            }
            "get_info" -> {
                // get_info needs device_id and equipment_model as strings and max_range as an
                // integer. rangeValue drives the range options, and setting autoRefresh to true
                // swaps the drawer header to the connected layout.
                data().apply {
                    serialTextView.setText(get("device_id") as String)
                    moduleTextView.setText(get("equipment_model") as String)
                    viewModel.rangeValue.setValue(get("max_range") as Int)
                    viewModel.autoRefresh.setValue(true)
                }
            }
            "start_measure" -> viewModel.apply {
                // The start acknowledgement moves measureState to 2, which the measureState
                // observer has no branch for.
                setMeasureState(2)
            }
            "stop_measure" -> {
                // Status is polled 2 s after the stop acknowledgement, and handleDeviceStatus then
                // decides the next state.
                handler.postDelayed({ requestMeasureStatus() }, 2000)
            }
            "get_ms" -> {
                handleDeviceStatus(data().getInt("ms"))
            }
            "get_wd" -> {
                parseRealtimeData(data())
            }
            "get_wdmv" -> {
                parseWaveData(data())
            }
            "get_el" -> {
                parseEventData(data())
            }
            "up_el" -> {

            }
            "get_mf" -> {
                parseSorContent(data())
            }
            "get_arplus" -> {
                parseMeasureParams(data())
            }
        }
    }

    private fun handleDeviceStatus(status: Int) {
        Logger.log("-------------------------------------------------------status $status")
        // Status 1 polls again after 100 ms while measureState is 6. Status 5 reports a hardware
        // error and resets to 0. Status 0 or 2 starts a measurement when waiting in position 1.
        // Status 2 in position 6 finishes the sweep.
        val shouldStartMeasure = when (status) {
            1 -> {
                if ((viewModel.measureState.getValue() as Int?) == 6) {
                    handler.postDelayed({ requestMeasureStatus() }, 100)
                }
                false
            }
            5 -> {
                Toast.makeText(this, getString(R.string.hardware_error), Toast.LENGTH_LONG).show()
                viewModel.setMeasureState(0)
                false
            }
            0, 2 -> {
                if (skipNextStatus) {
                    skipNextStatus = false
                    false
                } else {
                    val state = (viewModel.measureState.getValue() as Int?)
                    if (state == 1) {
                        true
                    } else {
                        // When status 2 arrives in state 6, a measureType other than 1 goes to 0,
                        // or to 9 if realTimeAnalysis is on. measureType 1 goes to 7, which
                        // fetches the analysis results. realTimeAnalysis must hold a value.
                        if (status == 2 && state == 6) {
                            if ((viewModel.measureType.getValue() as Int?) != 1) {
                                Logger.log("real-time")
                                if (!viewModel.realTimeAnalysis.getValue()!!) {
                                    viewModel.setMeasureState(0)
                                } else {
                                    viewModel.setMeasureState(9)
                                }
                            } else {
                                viewModel.setMeasureState(7)
                            }
                        }
                        false
                    }
                }
            }
            else -> false
        }
        if (shouldStartMeasure) {
            startMeasure()
        }
    }

    /**
     * Copies the device's measurement parameters into sorDeliver.sr and returns measureState to 0.
     * Every key is read with getInt, so a missing key throws before the state is reset. SAMPLE is
     * narrowed to Short, so values above 32767 wrap.
     */
    private fun parseMeasureParams(obj: JSONObject) {
        sorDeliver.sr.iRD = obj.getInt("RD")
        sorDeliver.sr.iPW = obj.getInt("PW")
        sorDeliver.sr.iPKpow = obj.getInt("PKP")
        sorDeliver.sr.iNoiseLevel = obj.getInt("NOISE")
        sorDeliver.sr.iSample = obj.getInt("SAMPLE").toShort()
        sorDeliver.sr.iNPP = obj.getInt("NPP")
        sorDeliver.sr.iTDN = obj.getInt("TDN")
        sorDeliver.sr.iIDN = obj.getInt("IDN")
        viewModel.setMeasureState(0)
    }

    private fun parseRealtimeData(obj: JSONObject) {
        // STA 3 ends the sweep before any data is read: a toast is shown and measureState returns
        // to 0.
        if (obj.getInt("STA") == 3) {
            Toast.makeText(this, getString(R.string.opt_signal), Toast.LENGTH_LONG).show()
            viewModel.setMeasureState(0)
            return
        }
        val data = LinkedList<PointValue>()
        // Both sample lists are cleared before the point count is checked. A frame with point_cnt
        // below 1 therefore leaves them empty while the chart keeps its previous line.
        sorDeliver.getDistanceList().clear()
        sorDeliver.getDBList().clear()
        try {
            if (obj.getInt("point_cnt") < 1) {
                return
            }
            // The first accepted frame advances measureState from 3 to 4; later frames leave it
            // as is.
            if ((viewModel.measureState.getValue() as Int?) == 3) {
                viewModel.setMeasureState(4)
            }
            val range = obj.getInt("RD")
            val pulseWidth = obj.getInt("PW")
            // Device-reported RD and PW replace the selected values only when they differ, so
            // observers do not fire on every frame. Setting range first matters: its observer,
            // when active, resets pulseWidth from ScaleSteps, and the PW check that follows then
            // restores the device's value.
            if ((viewModel.range.getValue() as Range).meter != range) {
                viewModel.range.value = Range(range)
            }
            if ((viewModel.pulseWidth.getValue() as PulseWidth).nanosecond != pulseWidth) {
                viewModel.pulseWidth.value = PulseWidth(pulseWidth)
            }
            viewModel.fileComment.setValue(
                (viewModel.range.getValue() as Range).meter.let {
                    if (it >= 1000) {
                        NumberFormatter.trimTrailingZeros((it / 1000.0).toString()) + "km"
                    } else it.toString() + "m"
                }
            )
            viewModel.fileTitle.setValue(
                (viewModel.pulseWidth.getValue() as PulseWidth).nanosecond.let {
                    if (it >= 1000) {
                        NumberFormatter.trimTrailingZeros((it / 1000.0).toString()) + "\u03bcs"
                    } else it.toString() + "ns"
                }
            )
            // DPS is the distance between samples. It is kept in sorDeliver.sr because event
            // distances in parseEventData and the viewport step in moveMarker divide or multiply
            // by it.
            val distanceStr = obj.getString("DPS")
            val distance = distanceStr.toFloat()
            sorDeliver.sr.fDPS = distance
            val points = obj.getString("wave")
            // wave holds 4 hex characters per sample. Each slice goes through
            // HexCodec.parseLittleEndianShort and is divided by 1000, so a parsed 1500 plots as
            // 1.5 dB. Distance starts at 0 and grows by DPS, so DPS 0.5 gives x values 0, 0.5 and
            // 1.0. If the length is not a multiple of 4, the last substring throws, and the catch
            // returns without redrawing, leaving the lists partly filled.
            val sampleStarts = points.indices step 4
            var distanceCount = 0.0f
            for (i in sampleStarts) {
                val dbStr = points.substring(i, i + 4)
                val db = HexCodec.parseLittleEndianShort(dbStr) / 1000.0f
                sorDeliver.getDistanceList().add(distanceCount.toDouble())
                sorDeliver.getDBList().add(db.toDouble())
                data.add(PointValue(distanceCount, db))
                distanceCount += distance
            }
        } catch (e: Exception) {
            Logger.log(e.toString())
            return
        }
        // The line gets a copy of the parsed points. setKeepViewport is false only for the first
        // frame after resetChart.
        line.values = ArrayList(data)
        (findChartView(R.id.chart) as LineMarkerChartView).setKeepViewport(!firstLoad)
        (findChartView(R.id.chart) as LineMarkerChartView).setLineMarkerChartData(chartData)
        firstLoad = false
    }

    /**
     * Fills sorDeliver.volData from the get_wdmv reply, converting 8 hex characters per value with
     * HexCodec.littleEndianToInt. The loop visits indices 0, 8, 16 and so on, and stops at the
     * last slice or when volData is full, so a longer string is cut off. An empty string writes
     * nothing. An exception is logged, and the values already written stay.
     */
    private fun parseWaveData(obj: JSONObject) {
        try {
            val distanceStr = obj.getString("DPS")
            val distance = distanceStr.toFloat()
            sorDeliver.sr.fDPS = distance
            val points = obj.getString("wave")
            var index = 0
            val range = points.indices step 8
            val last = range.last
            val step = range.step
            if (step > 0 && index <= last || step < 0 && index >= last) {
                while (true) {
                    if (index / 8 >= sorDeliver.volData.size) {
                        break
                    }
                    val dbStr = points.substring(index, index + 8)
                    sorDeliver.volData[index / 8] = HexCodec.littleEndianToInt(dbStr)
                    if (index == last) {
                        break
                    }
                    index += step
                }
            }
        } catch (e: Exception) {
            Logger.log(e.toString())
        }
    }

    /**
     * Rebuilds the event table from the get_el reply and mirrors it into sorDeliver.sr. event_cnt
     * is clamped to 0 through aKE.size, so at most aKE.size events are read. Events are numbered
     * from 1, and each distance is its sample index times the fDPS from the last waveform, so
     * index 200 with fDPS 0.5 gives 100.
     */
    private fun parseEventData(obj: JSONObject) {
        var location = 0
        val eventCount = obj.getInt("event_cnt").coerceIn(0, sorDeliver.sr.aKE.size)
        sorDeliver.sr.cKEN = eventCount.toByte()
        val list = ArrayList<EventItem>()
        for (i in 0 until eventCount) {
            val event = obj.get("event$i") as JSONObject
            val type = EventKindParser.parse(event.getString("type"))
            location++
            val index = event.getInt("number")
            val distance = index * sorDeliver.sr.fDPS
            val spliceLoss = event.getString("loss").toDouble()
            val refLoss = event.getString("reflect").toDouble()
            val accOrGain = event.getString("atten").toDouble()
            val cumulativeLoss = event.getString("c.loss").toDouble()
            list.add(
                EventItem(
                    location,
                    type,
                    distance.toDouble(),
                    spliceLoss,
                    refLoss,
                    accOrGain,
                    cumulativeLoss
                )
            )
            sorDeliver.sr.aKE[i] = sorDeliver.Event().apply {
                eType = type
                iSLI = index
                // The string losses are stored as truncated thousandths, so "0.25" becomes 250.
                iEL = (spliceLoss * 1000.0).toInt()
                iER = (refLoss * 1000.0).toInt()
                iAC = (accOrGain * 1000.0).toInt()
                iCL = (cumulativeLoss * 1000.0).toInt()
            }
            if (i == eventCount) {
                sorDeliver.sr.fTORLValue = cumulativeLoss.toFloat()
            }
            // Event markers are appended without removing earlier ones. resetChart, which
            // startMeasure calls, clears them.
            val sample = SamplePoint(line, index)
            sample.color = ChartUtils.COLOR_BLUE
            sample.number = location
            sample.isStacked = false
            chartData.addValue(sample)
        }
        (findChartView(R.id.chart) as LineMarkerChartView).setLineMarkerChartData(chartData)
        (findChartView(R.id.chart) as LineMarkerChartView).setMarkerData(chartData.values)
        viewModel.eventList.setValue(list)
    }

    /**
     * Looks up a view once and caches it for the activity's lifetime. The content view is set only
     * once, in bindLayout, so later lookups return the same object.
     */
    fun findChartView(id: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(id) { findViewById(id) }
    }

    fun requestDeviceInfo() {
        transceiver.enqueue(CommandResult("get_info"))
    }

    fun requestMeasureStatus() {
        transceiver.enqueue(CommandResult("get_ms"))
    }

    /**
     * Sends the same get_ms as requestMeasureStatus. While measureState is 1, a status 0 or 2
     * reply starts the measurement.
     */
    private fun prepareMeasure() {
        Logger.log("prepare")
        transceiver.enqueue(CommandResult("get_ms"))
    }
    
    /**
     * Leaves the line with one point at (0, 0) rather than empty, so markers placed at index 0 can
     * still read values[0]. Only SamplePoints are removed, and the four markers stay. The event
     * list, file name and hasData are cleared, and the menu refresh hides the save item.
     */
    fun resetChart() {
        firstLoad = true
        line.values = listOf(PointValue(0.0f, 0.0f))
        (findChartView(R.id.chart) as LineMarkerChartView).setKeepViewport(false)
        with(chartData.values.iterator()) {
            while (hasNext()) {
                if (next() is SamplePoint) {
                    remove()
                }
            }
        }
        (findChartView(R.id.chart) as LineMarkerChartView).setLineMarkerChartData(chartData)
        viewModel.eventList.setValue(emptyList())
        viewModel.fileName.setValue("")
        hasData = false
        invalidateOptionsMenu()
    }

    /**
     * Code 123 comes from the file picker, and a URI whose path cannot be resolved is skipped
     * silently. Code 2 comes from the Bluetooth enable request and goes to the driver.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            123 -> {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    intent.data?.also {
                        Logger.log(it.toString())
                        getFilePathByUri(this, it)?.also { path ->
                            openSorFile(path)
                        }
                    }
                }
            }
            2 -> transceiver.handleActivityResult(requestCode, resultCode, intent)
            else -> super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Back first closes an open drawer. Otherwise it leaves landscape through
     * switchFullScreen(null), which the view check lets through. Only in portrait does it reset
     * the connection and leave.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchFullScreen(null)
        } else {
            transceiver.resetConnection()
            super.onBackPressed()
        }
    }

    /**
     * The ViewModel is fetched and its settings loaded before bindLayout binds it and before
     * setupNavigation installs chart listeners that write to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        executor = ScheduledThreadPoolExecutor(threadCount)
        MMKV.initialize(this)
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        viewModel.loadSettings()
        bindLayout()
        setupNavigation()
        observeViewModel()
        registerBluetoothReceiver()
        // transceiver is assigned last; the receiver uses transceiver only once an intent arrives.
        initTransceiver()
    }

    /**
     * The item references let observers keep the check marks in sync later. The casts require
     * opticalDetect, realTimeAnalysis and autoSave to hold Booleans.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        opticalSwitchItem = menu.findItem(R.id.optical_switch)
        realtimeSwitchItem = menu.findItem(R.id.realtime_analysis_switch)
        autoSaveItem = menu.findItem(R.id.auto_save_switch)
        opticalSwitchItem?.isChecked = viewModel.opticalDetect.getValue() as Boolean
        realtimeSwitchItem?.isChecked = viewModel.realTimeAnalysis.getValue() as Boolean
        autoSaveItem?.isChecked = viewModel.autoSave.getValue() as Boolean
        return true
    }
    
    override fun onDestroy() {
        Log.e("tag_debug", "on destroy")
        // Only a connected session, where connectionState is 2, is disconnected here.
        if ((viewModel.connectionState.getValue() as Int?) == 2) {
            transceiver.resetConnection()
        }
        // Removes the receiver registered in onCreate, and saves the ViewModel settings before the
        // activity goes.
        unregisterReceiver(broadcastReceiver)
        viewModel.saveSettings()
        super.onDestroy()
    }

    /**
     * setIntent makes the new intent the one that onStart passes to handleIntentUri.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Checkable menu items do not change state on their own. Each switch therefore flips its check
     * mark and stores the new value in the ViewModel, whose observer sets the same mark again.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.optical_switch -> {
                item.isChecked = !item.isChecked
                viewModel.opticalDetect.setValue(item.isChecked)
                true
            }
            R.id.realtime_analysis_switch -> {
                item.isChecked = !item.isChecked
                viewModel.realTimeAnalysis.setValue(item.isChecked)
                true
            }
            R.id.auto_save_switch -> {
                item.isChecked = !item.isChecked
                viewModel.autoSave.setValue(item.isChecked)
                true
            }
            R.id.save_item -> {
                saveFile()
                true
            }
            R.id.advanced_settings -> {
                // The callback copies each setting back into the ViewModel by key. The current
                // values are passed to the dialog after show, and all of them must be non-null.
                val dialog = SettingsDialog(this) { settings ->
                    viewModel.apply {
                        refractiveRate1310.setValue(settings["refractive_rate_1310"])
                        refractiveRate1550.setValue(settings["refractive_rate_1550"])
                        scatterCoefficient1310.setValue(settings["scatter_coefficient_1310"])
                        scatterCoefficient1550.setValue(settings["scatter_coefficient_1550"])
                        spliceLoss.setValue(settings["splice_loss"])
                        reflectionThreshold.setValue(settings["reflection_threshold"])
                        endThreshold.setValue(settings["end_threshold"])
                    }
                }
                dialog.show()

                dialog.setParams(
                    mapOf(
                        "refractive_rate_1310" to viewModel.refractiveRate1310.value!!,
                        "refractive_rate_1550" to viewModel.refractiveRate1550.value!!,
                        "scatter_coefficient_1310" to viewModel.scatterCoefficient1310.value!!,
                        "scatter_coefficient_1550" to viewModel.scatterCoefficient1550.value!!,
                        "splice_loss" to viewModel.spliceLoss.value!!,
                        "reflection_threshold" to viewModel.reflectionThreshold.value!!,
                        "end_threshold" to viewModel.endThreshold.value!!
                    )
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Called from a click on the drawer header's connect area.
     */
    fun onOpticalSwitchToggled() {
        if (!bluetoothEnabled) {
            enableBluetooth()
        } else {
            showDeviceSelector()
        }
    }

    /**
     * The save item appears only while unsaved SOR data is held, and the share item always stays
     * hidden.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.save_item)?.isVisible = hasData
        menu?.findItem(R.id.share_item)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }


    /**
     * For request code 0, each denied permission gets its own non-cancelable warning, so denying
     * both shows two dialogs.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        fun showWarning(warn: String) {
            val dialog = AlertDialog.Builder(this)
            with(dialog) {
                setMessage(warn)
                setPositiveButton(getString(R.string.ok), PermissionDenyCancelListener)
                setCancelable(false)
                show()
            }
        }
        Logger.log("request code $requestCode")
        when (requestCode) {
            0 -> {
                val range = grantResults.indices
                for (i in range) {
                    Logger.log("permissions " + permissions[i])
                    Logger.log("results " + grantResults[i])
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        when (permissions[i]) {
                            Manifest.permission.ACCESS_COARSE_LOCATION -> {
                                showWarning(getString(R.string.location_permission_must_be_granted_or_bluetooth_not_available))
                            }
                            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                                showWarning(getString(R.string.storage_permission_must_be_granted_or_file_not_save))
                            }
                        }
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Drops pending commands and sets autoRefresh to false, which brings back the connect layout
     * in the drawer header.
     */
    fun showDisconnectDialog() {
        transceiver.clearQueue()
        viewModel.autoRefresh.setValue(false)
        val dialog = AlertDialog.Builder(this)
        with(dialog) {
            setMessage(getString(R.string.bluetooth_disconnect))
            setPositiveButton(getString(android.R.string.ok), DialogCancelListener)
            show()
        }
    }


    class DialogCancelListenerD : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }

    /**
     * Both steps run on every start: missing permissions are requested again, and the current
     * intent's URI, if any, is opened.
     */
    override fun onStart() {
        super.onStart()
        requestPermissions()
        handleIntentUri(intent)
    }

    /**
     * Wraps to 0 only at Int.MAX_VALUE, since an Int cannot exceed it; 5 becomes 6.
     */
    fun incrementMeasureId() {
        val id = (viewModel.measureId.getValue() as Number).toInt()
        viewModel.measureId.setValue(
            (if (id >= Int.MAX_VALUE) 0 else id + 1)
        )
    }

    private lateinit var broadcastReceiver: BroadcastReceiver

    /**
     * Builds the trace line and the four markers. All markers start at index 0. A and B are linked
     * as previous and next, and each owns a label point. The values order is markerAFlr,
     * markerBFlr, markerA, markerB, and selections are written to markerPositions.
     */
    fun setupChart() {
        line = PathCompressor().apply {
            setColor(ChartUtils.COLOR_RED)
            setCubic(false)
            setFilled(false)
            setHasLabels(false)
            setHasLines(true)
            setHasPoints(false)
            setHasLabelsOnlyForSelected(true)
            setStrokeWidth(1)
            setTargetView(findChartView(R.id.chart) as LineMarkerChartView)
            setExecutor(executor)
        }

        val xAxis = Axis().apply {
            setName("m")
        }
        val yAxis = Axis().apply {
            setHasLines(true)
            setName("dB")
            setAutoGenerated(true)
            setMaxLabelChars(2)
        }

        markerAFlr = LabelDataPoint(line, 0).apply {
            this.color = ChartUtils.COLOR_BLUE
        }
        markerBFlr = LabelDataPoint(line, 0).apply {
            this.color = ChartUtils.COLOR_BLUE
        }
        markerA = LinkedDataPoint(line,0).apply {
            name = "A"
            color = ChartUtils.COLOR_BLUE
            label = markerAFlr
        }
        markerB = LinkedDataPoint(line, 0).apply {
            name = "B"
            color = ChartUtils.COLOR_BLUE
            label = markerBFlr
            previous = markerA
        }
        markerA.next = markerB

        chartData.apply {
            setAxisXBottom(xAxis)
            setAxisYLeft(yAxis)
            xAxisName = "m"
            yAxisName = "dB"
            lines = listOf(line)
            values = mutableListOf(markerAFlr, markerBFlr, markerA, markerB)
            selectionListener = object : LineMarkerChartData.SelectionListener {
                override fun onSelection(positions: List<Int>) {
                    viewModel.markerPositions.setValue(positions)
                }
            }
            changeListener = object : LineMarkerChartData.DataChangeListener {
                override fun onDataChanged() {
                    // Maps the fill state of the two label markers to a selectedMarker value. Both
                    // filled gives 3. Only markerAFlr gives 1 when markerA is filled, else 4. Only
                    // markerBFlr gives 2 when markerB is filled, else 5. Neither gives 0. The
                    // selectedMarker observer turns each value back into the same fill pattern.
                    val targetPosition = when {
                        markerAFlr.isFilled && markerBFlr.isFilled -> 3
                        markerAFlr.isFilled && markerBFlr.isFilled.not() -> if (markerA.isFilled)1 else 4
                        markerAFlr.isFilled.not() && markerBFlr.isFilled -> if (markerB.isFilled)2 else 5
                        else -> 0
                    }
                    // Writes only on change, because the selectedMarker observer clears and refills
                    // all four markers and redraws them. A null current value counts as a change.
                    if ((viewModel.selectedMarker.value as? Int)?.let { it != targetPosition } ?: true) {
                        viewModel.selectedMarker.value = targetPosition
                    }
                }
            }
        }

        // Value selection and vertical container scrolling are enabled before the data is
        // attached.
        with(findChartView(R.id.chart) as LineMarkerChartView) {
            setValueSelectionEnabled(true)
            setContainerScrollEnabled(true, ContainerScrollType.VERTICAL)
            setLineMarkerChartData(this@MainActivity.chartData)
        }
    }

    /**
     * Only the full-screen button or a null view, as passed by onBackPressed, toggles the
     * orientation; other views are ignored. Landscape sets running to true and portrait sets it to
     * false.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun switchFullScreen(view: View?) {
        if (view != findChartView(R.id.full_screen_imageButton) && view != null) {
            return
        }
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            viewModel.running.setValue(true)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            viewModel.running.setValue(false)
        }
        // Re-posting selectedPage re-runs its observer, which re-posts analysisTab, so marker
        // stacking follows the new orientation.
        viewModel.selectedPage.postValue(viewModel.selectedPage.getValue())
    }

    /**
     * Sets up the toolbar, the drawer toggle and the drawer header views, then the two-page pager
     * and its toggles, and finally the chart. This pager's getItem throws for positions other than
     * 0 and 1.
     */
    private fun setupNavigation() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // Header views are found in the NavigationView's first header, not in the activity layout.
        val navigationHeader = navigationView.getHeaderView(0)
        connectLayout = navigationHeader.findViewById<ConstraintLayout>(R.id.connect_layout).apply {
            setOnClickListener { onOpticalSwitchToggled() }
        }
        connectingProgressBar = navigationHeader.findViewById(R.id.connecting_progressBar)
        connectedLayout = navigationHeader.findViewById(R.id.connected_layout)
        serialTextView = navigationHeader.findViewById(R.id.serial_textView)
        moduleTextView = navigationHeader.findViewById(R.id.module_textView)
        navigationHeader.findViewById<TextView>(R.id.detail_textView).setOnClickListener {
            showConnectDialog()
        }
        val profileFragment = ProfileFragment()
        val analysisFragment = AnalysisFragment()
        // The pager is found through findChartView, so it goes into the cache that the
        // selectedPage observer reads.
        findChartView(R.id.viewPager).let { viewPager ->
            (viewPager as ViewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int {
                    return 2
                }

                override fun getItem(position: Int): Fragment {
                    return when (position) {
                        0 -> profileFragment
                        1 -> analysisFragment
                        else -> throw IllegalArgumentException()
                    }
                }
            }
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Pages map to selectedPage 0 and 1. The selectedPage observer then sets the
                // same page again, and ViewPager does not report onPageSelected for the page that
                // is already current.
                override fun onPageSelected(position: Int) {
                    val page: Int?
                    when (position) {
                        1 -> {
                            page = 1
                        }
                        0 -> {
                            page = 0
                        }
                        else -> {
                            return
                        }
                    }
                    viewModel.selectedPage.setValue(page)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
        }
        // These listeners set selectedPage directly. ToggleButton has already flipped itself, and
        // the selectedPage observer then sets both buttons back to match the page.
        findChartView(R.id.profile_toggleButton).let { toggleButton ->
            (toggleButton as ToggleButton).setOnClickListener { viewModel.selectedPage.setValue(0) }
        }
        findChartView(R.id.analysis_toggleButton).let { toggleButton ->
            (toggleButton as ToggleButton).setOnClickListener { viewModel.selectedPage.setValue(1) }
        }

        // The chart is set up last, after the content view is bound and the executor exists.
        setupChart()
    }

    fun bindLayout() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
    }

    fun observeViewModel() {
        viewModel.apply {
            selectedPage.observe(this@MainActivity, androidx.lifecycle.Observer {
                // Each page value sets both toggles and the pager. Other values change nothing
                // here.
                when (it) {
                    0 -> {
                        findChartView(R.id.profile_toggleButton).let { btn ->
                            (btn as ToggleButton).isChecked = true
                        }
                        findChartView(R.id.analysis_toggleButton).let { btn ->
                            (btn as ToggleButton).isChecked = false
                        }
                        findChartView(R.id.viewPager).let { pager ->
                            (pager as ViewPager).currentItem = 0
                        }
                    }
                    1 -> {
                        findChartView(R.id.profile_toggleButton).let { btn ->
                            (btn as ToggleButton).isChecked = false
                        }
                        findChartView(R.id.analysis_toggleButton).let { btn ->
                            (btn as ToggleButton).isChecked = true
                        }
                        findChartView(R.id.viewPager).let { viewPager ->
                            (viewPager as ViewPager).currentItem = 1
                        }
                    }
                }
                // Re-posting analysisTab runs its observer again, so marker stacking follows the
                // page now shown.
                analysisTab.postValue(analysisTab.getValue())
            })
            analysisTab.observe(this@MainActivity, androidx.lifecycle.Observer {
                // In landscape or on the profile page all four markers are stacked. Otherwise
                // analysisReady applies according to analysisTab. With 0 it applies to all four.
                // With 1 or 3 it applies to A and B, and both labels are stacked. With 2 it
                // applies to all but markerBFlr, which is stacked.
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    || (viewModel.selectedPage.getValue() as Int?) == 0) {
                    markerA.isStacked = true
                    markerB.isStacked = true
                    markerAFlr.isStacked = true
                    markerBFlr.isStacked = true
                } else {
                    // analysisReady must hold a value here.
                    val stacked = viewModel.analysisReady.getValue()!!
                    when (it) {
                        0 -> {
                            markerA.isStacked = stacked
                            markerB.isStacked = stacked
                            markerAFlr.isStacked = stacked
                            markerBFlr.isStacked = stacked
                        }
                        1, 3 -> {
                            markerA.isStacked = stacked
                            markerB.isStacked = stacked
                            markerAFlr.isStacked = true
                            markerBFlr.isStacked = true
                        }
                        2 -> {
                            markerA.isStacked = stacked
                            markerB.isStacked = stacked
                            markerAFlr.isStacked = stacked
                            markerBFlr.isStacked = true
                        }
                    }
                }
                (findChartView(R.id.chart) as LineMarkerChartView).setMarkerData(chartData.values)
            })
            // A new range picks the matching default pulse width and the list of pulse widths from
            // ScaleSteps.
            range.observe(this@MainActivity, androidx.lifecycle.Observer {
                pulseWidth.value = ScaleSteps.toScaleValue(it.meter)
                pulseWidthOptions.value = ScaleSteps.getScaleList(it.meter)
            })
            // The device's maximum range rebuilds the range options and caps the current range: a
            // selection above the maximum is replaced by Range(maximum).
            rangeValue.observe(this@MainActivity, androidx.lifecycle.Observer {
                viewModel.rangeOptions.setValue(ScaleSteps.getRangeOptions(it))
                if ((viewModel.range.getValue() as Range).meter > it) {
                    viewModel.range.value = Range(it)
                }
            })
            // The get_info reply sets this to true and showDisconnectDialog sets it to false. It
            // swaps the drawer header between the connect and connected layouts.
            autoRefresh.observe(this@MainActivity, androidx.lifecycle.Observer {
                if (it) {
                    connectLayout.visibility = View.GONE
                    connectedLayout.visibility = View.VISIBLE
                } else {
                    connectLayout.visibility = View.VISIBLE
                    connectedLayout.visibility = View.GONE
                }
            })
            connectionState.observe(this@MainActivity, androidx.lifecycle.Observer {
                if (it != null) {
                    // connectionState 1 means connecting and shows the progress bar; null leaves the
                    // bar as it is.
                    connectingProgressBar.visibility = if (it == 1) View.VISIBLE else View.GONE
                }
            })
            // measureState drives the command flow. 1 asks for status, and that reply starts the
            // measurement. 3 requests a waveform and 6 stops the measurement. 7 queues get_arplus,
            // get_el and get_mf in that order. The get_arplus reply sets the position back to 0,
            // and get_mf hands the SOR bytes to parseSorContent.
            measureState.observe(this@MainActivity, androidx.lifecycle.Observer {
                when (it) {
                    1 -> {
                        Logger.log("observed waiting start")
                        prepareMeasure()
                    }
                    3 -> requestWaveform()
                    6 -> stopMeasure()
                    7 -> {
                        requestArPlus()
                        requestEventList()
                        requestMeasureFeatures()
                    }
                }
            })
            // These keep the menu check marks in line with values set elsewhere, such as loaded
            // settings.
            opticalDetect.observe(this@MainActivity, androidx.lifecycle.Observer {
                opticalSwitchItem?.isChecked = it
            })
            realTimeAnalysis.observe(this@MainActivity, androidx.lifecycle.Observer {
                realtimeSwitchItem?.isChecked = it
            })
            autoSave.observe(this@MainActivity, androidx.lifecycle.Observer {
                autoSaveItem?.isChecked = it
            })
            // 0 moves each filled marker one index left and 1 moves it one index right; 2 moves
            // nothing and skips the redraw. The order makes each marker move after the marker that
            // bounds it. For example, with A and B both filled at index 10 and moving right, B
            // goes to 11 first and A may then go to 11; moving A first would clamp it at 10.
            moveDirection.observe(this@MainActivity, androidx.lifecycle.Observer {
                if (line.values.size < 1) {
                    return@Observer
                }
                it?.also {
                    if (it == 0) {
                        moveMarker(markerAFlr, it)
                        moveMarker(markerA, it)
                        moveMarker(markerB, it)
                        moveMarker(markerBFlr, it)
                    } else if (it == 1) {
                        moveMarker(markerBFlr, it)
                        moveMarker(markerB, it)
                        moveMarker(markerA, it)
                        moveMarker(markerAFlr, it)
                    }
                    if (it != 2) {
                        (findChartView(R.id.chart) as LineMarkerChartView).setMarkerData(chartData.values)
                        chartData.notifySelection()
                    }
                }
            })
            repeatMoveDirection.observe(this@MainActivity, androidx.lifecycle.Observer {
                if (line.values.size < 1) {
                    return@Observer
                }
                it?.also {
                    if (it == 0) {
                        // Same ordering as the moveDirection observer, but with fromView set, so each
                        // step is derived from the viewport rather than being one index.
                        moveMarker(markerAFlr, it, true)
                        moveMarker(markerA, it, true)
                        moveMarker(markerB, it, true)
                        moveMarker(markerBFlr, it, true)
                    } else if (it == 1) {
                        moveMarker(markerBFlr, it, true)
                        moveMarker(markerB, it, true)
                        moveMarker(markerA, it, true)
                        moveMarker(markerAFlr, it, true)
                    }
                    if (it != 2) {
                        (findChartView(R.id.chart) as LineMarkerChartView).setMarkerData(chartData.values)
                        chartData.notifySelection()
                    }
                }
            })
            markerPlacement.observe(this@MainActivity, androidx.lifecycle.Observer {
                when (it) {
                    1 -> {
                        // Value 1 puts all four markers on the point nearest currentViewport.centerX();
                        // value 2 puts them at 0.
                        val centerIndex = ValueUtils.findNearestIndex((findChartView(R.id.chart) as LineMarkerChartView).currentViewport.centerX(), line.values)
                        markerA.index = centerIndex
                        markerB.index = centerIndex
                        markerAFlr.index = centerIndex
                        markerBFlr.index = centerIndex
                        (findChartView(R.id.chart) as LineMarkerChartView).setMarkerData(chartData.values)
                    }
                    2 -> {
                        markerA.index = 0
                        markerB.index = 0
                        markerAFlr.index = 0
                        markerBFlr.index = 0
                        (findChartView(R.id.chart) as LineMarkerChartView).setMarkerData(chartData.values)
                    }
                }
                // An index beyond line.values throws here; the exception is logged and the previous
                // offsets stay.
                try {
                    markerAFlr.offset = (line.values[markerAFlr.index] as PointValue).y
                    markerBFlr.offset = (line.values[markerBFlr.index] as PointValue).y
                } catch (e: Exception) {
                    Logger.log(e.toString())
                }
                chartData.notifySelection()
            })
            analysisReady.observe(this@MainActivity, androidx.lifecycle.Observer {
                // Re-posts analysisTab so its observer applies the new analysisReady value.
                viewModel.analysisTab.postValue(viewModel.analysisTab.getValue())
            })
            // All four fills are cleared first, so any value outside 1 to 5, including 0, leaves
            // every marker unfilled before the redraw.
            selectedMarker.observe(this@MainActivity, androidx.lifecycle.Observer {
                markerA.isFilled = false
                markerB.isFilled = false
                markerAFlr.isFilled = false
                markerBFlr.isFilled = false
                when (it) {
                    1 -> {
                        markerA.isFilled = true
                        markerAFlr.isFilled = true
                    }
                    2 -> {
                        markerB.isFilled = true
                        markerBFlr.isFilled = true
                    }
                    3 -> {
                        markerA.isFilled = true
                        markerB.isFilled = true
                        markerAFlr.isFilled = true
                        markerBFlr.isFilled = true
                    }
                    4 -> {
                        markerAFlr.isFilled = true
                    }
                    5 -> {
                        markerBFlr.isFilled = true
                    }
                }
                (findChartView(R.id.chart) as LineMarkerChartView).setMarkerData(chartData.values)
            })
        }
    }

    /**
     * Gets the driver with a listener. A "time out" error calls sendHead, and errors are logged
     * and shown as toasts only in debuggable builds. Every reply goes to handleReceivedData, and
     * flow-control changes are only logged.
     */
    fun initTransceiver() {
        val queue = BluetoothDriver.getInstance(this, object : CommandQueue.CommandListener {
            override fun onError(e: Exception?, obj: JSONObject?) {
                if (e?.message == "time out") {
                    transceiver.sendHead()
                }
                if (BasicMyApp.isDebuggable().not()) return
                Logger.log("error: $e")
                Toast.makeText(this@MainActivity, "error:\n$e", Toast.LENGTH_LONG).show()
            }

            override fun onResult(obj: JSONObject?) {
                handleReceivedData(obj)
            }

            override fun onFlowControl(full: Boolean) {
                Logger.log("is cmd list full $full")
            }
        })
        bluetoothEnabled = queue.isEnabled()
        transceiver = queue
    }

    /**
     * Listens for enable requests, the app's own connection-state broadcast and the adapter's
     * state changes. onDestroy unregisters it.
     */
    private fun registerBluetoothReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    BluetoothAdapter.ACTION_REQUEST_ENABLE -> {
                        enableBluetooth()
                    }
                    "com.velsalor.otdrassistant.bluetooth_state_changed" -> {
                        // State 0 means connected: device info is requested and connectionState
                        // becomes 2. State 1 means disconnected, and state 2 asks whether to reset
                        // the device. Other values, including a missing extra (-1), are ignored.
                        when (intent.getIntExtra("state", -1)) {
                            0 -> {
                                // Device info is requested as soon as the link is up; its reply
                                // fills the header and sets autoRefresh.
                                requestDeviceInfo()
                                viewModel.connectionState.setValue(2)
                            }
                            1 -> {
                                showDisconnectDialog()
                                viewModel.connectionState.setValue(0)
                            }
                            // Yes restarts Bluetooth through the driver and closes the dialog. No
                            // only closes it.
                            2 -> {
                                // reset device
                                val dialog = AlertDialog.Builder(this@MainActivity)
                                with(dialog) {
                                    setMessage(getString(R.string.reset_bluetooth))
                                    setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { dialog, which ->
                                        transceiver.restartBluetooth()
                                        dialog.cancel()
                                    })
                                    setNegativeButton(getString(R.string.no), DialogCancelListenerD())
                                    show()
                                }
                            }
                        }
                    }
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        // A missing extra reads as Int.MIN_VALUE, which counts as off; only
                        // STATE_ON sets the flag.
                        bluetoothEnabled = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE) == BluetoothAdapter.STATE_ON
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        filter.addAction("com.velsalor.otdrassistant.bluetooth_state_changed")
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
        registerReceiver(broadcastReceiver, filter)
    }

}
