/*
 * Provides a compound control for starting a measurement in averaged or real-time mode, then
 * showing a progress bar and stop button while it runs. A start action passes the mode to the
 * registered start callback. In average mode that callback returns the run length in seconds,
 * which sets the progress bar's maximum. The host then calls startTimer, and the background ticks
 * advance progress, fire the progress callback at the update interval and end an averaged run
 * through stopMeasuring. stopMeasuring resets the widgets on the view's handler, drops the timer
 * and notifies the stop callback unless told not to.
 */
package com.velsalor.otdrassistant.customizedView

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velsalor.otdrassistant.R
import java.util.Timer
import java.util.TimerTask

// ## Definition of constants
private const val COMMAND_AVG = 1
/**
 * Mode codes passed to the start callback; measureMode holds one of them.
 */
private const val COMMAND_REAL_TIME = 0

private const val TIMER_TICK_MS_DEFAULT = 100L        // periodic interval (unit: ms)
private const val PROGRESS_UPDATE_MS_DEFAULT = 500L   // progress update interval (unit: ms)
/**
 * Values of the measureDisplay attribute: button mode hides the mode choices behind a popup, and
 * menu mode shows them as inline buttons.
 */
private const val SETUP_DISPLAY_MODE_BUTTON = 0
private const val SETUP_DISPLAY_MODE_MENU = 1

class MeasureView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    // ## The memory of the status
    var measureMode = COMMAND_AVG   // AVG or RTM
    /**
     * Set from the start callback's return in average mode; an averaged run stops once elapsed
     * ticks reach this many seconds.
     */
    var measureSeconds = 0          // measuring time
    val tickPeriod = TIMER_TICK_MS_DEFAULT    // The period of the ticker (unit: ms)
    /**
     * The first tick, at count 0, only increments, so tickCount times tickPeriod tracks the time
     * since scheduling.
     */
    var tickCount = 0               // historical count of ticker callbacks
    /**
     * With a 100 ms period, a 500 ms interval fires the progress callback on every fifth tick.
     */
    var updateInterval = 1000L      // used to adjust the progress bar update interval which must be divisible by the period of the ticker

    // ## Timer
    private var timerTask: TimerTask? = null
    /**
     * Non-null only between startTimer and stopMeasuring; the click listener reads it to tell
     * whether a run is in progress.
     */
    private var timer: Timer? = null

    // ## Callback Interface
    private var startCallback: ((cmd: Int) -> Int)? = null
    private var stopCallback: (() -> Unit)? = null
    private var progressCallback: (() -> Unit)? = null
    /**
     * Any value other than 0 gets the inline-button layout in setState.
     */
    private var displayMode = 0

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_measure, this, true)

        // A missing attribute defaults to button mode; the typed array must be recycled after
        // reading.
        context?.obtainStyledAttributes(attrs, R.styleable.MeasureView)?.run {
            displayMode = getInt(R.styleable.MeasureView_measureDisplay, 0)
            recycle()
        }

        when (displayMode) {
            SETUP_DISPLAY_MODE_BUTTON -> {
                isClickable = true
            }
            SETUP_DISPLAY_MODE_MENU -> {
                isClickable = false
            }
        }

        setOnClickListener {
            // The popup is offered only in button mode and while no measurement is running.
            if (timer==null && displayMode == SETUP_DISPLAY_MODE_BUTTON)
                showMenu()
        }

        findViewById<Button>(R.id.avg_button)
            .setOnClickListener {
                startAverage()
            }

        findViewById<Button>(R.id.real_time_button)
            .setOnClickListener {
                startRealTime()
            }

        findViewById<Button>(R.id.stop_button)
            .setOnClickListener {
                stopMeasuring()
            }

        setState(false)
    }

    private fun setState(running: Boolean){
        if (running){
            findViewById<ImageView>(R.id.arrow_imageView).visibility = INVISIBLE
            findViewById<TextView>(R.id.title_textView).visibility = GONE
            findViewById<Button>(R.id.avg_button).visibility = GONE
            findViewById<Button>(R.id.real_time_button).visibility = GONE
            findViewById<ProgressBar>(R.id.progressBar).visibility = VISIBLE
            findViewById<Button>(R.id.stop_button).visibility = VISIBLE
        }else {
            // When idle in button mode, only the arrow and title show, and the modes are offered
            // through the popup.
            if (displayMode == SETUP_DISPLAY_MODE_BUTTON){
                findViewById<ImageView>(R.id.arrow_imageView).visibility = VISIBLE
                findViewById<TextView>(R.id.title_textView).visibility = VISIBLE
                findViewById<Button>(R.id.avg_button).visibility = GONE
                findViewById<Button>(R.id.real_time_button).visibility = GONE
            }else {
                findViewById<ImageView>(R.id.arrow_imageView).visibility = GONE
                findViewById<TextView>(R.id.title_textView).visibility = GONE
                findViewById<Button>(R.id.avg_button).visibility = VISIBLE
                findViewById<Button>(R.id.real_time_button).visibility = VISIBLE
            }
            findViewById<ProgressBar>(R.id.progressBar).visibility = INVISIBLE
            findViewById<ProgressBar>(R.id.progressBar).progress = 0
            findViewById<Button>(R.id.stop_button).visibility = GONE
        }

    }

    fun stopMeasuring(ignoreStopCallback: Boolean = false){
        // Posted because tick can call this from the timer thread; if the view is detached the
        // handler is null and the layout is not reset.
        handler?.post {
            setState(false)
        }

        // A cancelled Timer cannot be rescheduled, so both references are cleared and startTimer
        // builds new ones.
        timer?.cancel()
        timer = null
        timerTask = null
        tickCount = 0

        // startMeasuring passes true, so a reset before a new run does not report a stop.
        if (!ignoreStopCallback)
            stopCallback?.invoke()
    }

    /**
     * Stops the timer without invoking the stop callback and enables the view
     */
    fun startMeasuring(){
        stopMeasuring(true)
        isEnabled = true
    }

    private fun showMenu(){
        // Item ids 1 and 2, added below, map to real-time and average in the listener.
        val popup = PopupMenu(context, this, Gravity.TOP)
        popup.setOnMenuItemClickListener {
            when(it.itemId){
                1->startRealTime()
                2->startAverage()
            }
            true
        }
        popup.menu.run {
            add(0,1,0,context.getString(R.string.real_time))
            add(0,2,0,context.getString(R.string.avg))
        }
        popup.show()
    }

    fun startAverage(){
        setState(true)
        findViewById<ProgressBar>(R.id.progressBar).run {
            isIndeterminate = false
        }
        measureMode = COMMAND_AVG
        // Average mode needs a start callback; without one this throws.
        val resultSecs = startCallback?.invoke(measureMode) ?: throw NullPointerException()
        measureSeconds = resultSecs
        findViewById<ProgressBar>(R.id.progressBar).run {
            // Progress counts ticks: a 30 s run with 100 ms ticks gives max 300, and tick sets
            // progress to tickCount.
            max = (measureSeconds * 1000 / tickPeriod).toInt()
            Log.d("tag_debug", "progress max $max")
        }
    }

    private fun startRealTime(){
        setState(true)
        findViewById<ProgressBar>(R.id.progressBar).run {
            isIndeterminate = true
        }
        measureMode = COMMAND_REAL_TIME
        // The return value is ignored; a real-time run has no length and ends only through
        // stopMeasuring.
        startCallback?.invoke(measureMode)
    }

    fun startTimer(){
        Log.d("tag_debug", "timer start")
        if (timer == null)
            timer = Timer()
        if (timerTask==null) timerTask = object:TimerTask(){
            override fun run() {
                tick()
            }
        }
        // Scheduling a task that is already scheduled throws, and the exception is swallowed, so a
        // second call during a run does nothing.
        try {
            timer?.schedule(timerTask!!, 0, tickPeriod)
        }catch (e: Exception){
        }
    }

    /**
     * Runs on the Timer's background thread every tickPeriod ms.
     */
    private fun tick(){
        val tickMs = tickCount * tickPeriod

        if (tickCount > 0) {
            if (COMMAND_AVG == measureMode) {
                // Example: with measureSeconds 10, the run stops when tickCount reaches 100 (10000
                // ms), before progress is set.
                if (tickMs >= measureSeconds * 1000) {
                    stopMeasuring()
                    return
                }
                findViewById<ProgressBar>(R.id.progressBar).progress = tickCount
            }
            // Runs in both modes, only when elapsed ms is an exact multiple of updateInterval.
            if (tickMs % updateInterval == 0L) {
                progressCallback?.invoke()
            }
        }
        tickCount++
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabled views are drawn at 40% opacity.
        alpha = if (enabled) 1f else 0.4f
    }


     // ## Methods for setting the callback interface

    fun setOnMeasureStart(callbacks:(cmd: Int)->Int){
        startCallback = callbacks
    }

    fun setOnMeasureStop(callbacks:()->Unit){
        stopCallback = callbacks
    }

    /**
     * Replaces the field's 1000 ms default with the given interval, or with 500 ms if none is
     * given.
     */
    fun setOnProgressUpdate(callbacks: ( () -> Unit ), interval: Long = PROGRESS_UPDATE_MS_DEFAULT){
        progressCallback = callbacks
        updateInterval = interval
    }
}
