/*
 * Holds the state of an optical measurement screen as LiveData fields: option lists for each
 * measurement parameter, the currently picked value of each, fiber analysis constants, trace and
 * cursor readings, and file details. A picked option goes through paramSetter into the field that
 * matches its type. loadSettings copies the persisted parameters from the default MMKV store into
 * these fields, and saveSettings writes the same set back under the keys in the companion object.
 * Every field except rangeValue starts with a value, so the non-null assertions in saveSettings
 * hold unless null is set later. setMeasureState may be called from any thread, while loadSettings
 * must run on the main thread.
 */
package com.velsalor.otdrassistant.viewModel

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.melmemex.measure.EventItem
import app.melmemex.measure.MeasureMode
import app.melmemex.measure.MeasureTime
import app.melmemex.measure.MeasureUnit
import app.melmemex.measure.PulseWidth
import app.melmemex.measure.Range
import app.melmemex.measure.Wavelength
import com.tencent.mmkv.MMKV

class MainViewModel : ViewModel() {
    /**
     * The option lists are typed as MeasureUnit lists, so any entry can be passed straight to
     * paramSetter. The mode list puts MeasureMode(1) ahead of MeasureMode(0).
     */
    val measureModeOptions = MutableLiveData<List<MeasureUnit>>().apply { value = listOf(MeasureMode(1), MeasureMode(0)) }
    val wavelengthOptions = MutableLiveData<List<MeasureUnit>>().apply { value = listOf(Wavelength(1310), Wavelength(1550)) }
    val pulseWidthOptions: MutableLiveData<List<MeasureUnit>> = MutableLiveData<List<MeasureUnit>>().apply { value = listOf(PulseWidth(5), PulseWidth(10), PulseWidth(25), PulseWidth(50), PulseWidth(100), PulseWidth(250), PulseWidth(500), PulseWidth(1000), PulseWidth(2000)) }
    val rangeOptions = MutableLiveData<List<MeasureUnit>>().apply { value = listOf(Range(100), Range(500), Range(1000), Range(2500), Range(5000), Range(10000), Range(20000), Range(40000), Range(60000), Range(80000)) }
    val measureTimeOptions = MutableLiveData<List<MeasureUnit>>().apply { value = listOf(MeasureTime(5), MeasureTime(15), MeasureTime(30), MeasureTime(60), MeasureTime(120), MeasureTime(180)) }
    /**
     * Each initial pick here matches the first entry of its option list. measureTime below is the
     * one exception.
     */
    val measureMode = MutableLiveData<MeasureMode>().apply { value = MeasureMode(1) }
    val wavelength = MutableLiveData<Wavelength>().apply { value = Wavelength(1310) }
    val pulseWidth = MutableLiveData<PulseWidth>().apply { value = PulseWidth(5) }
    val range = MutableLiveData<Range>().apply { value = Range(100) }
    /**
     * The device's maximum range: empty until get_info reports it, so the range that loadSettings
     * restores is kept until then.
     */
    val rangeValue = MutableLiveData<Int>()
    /**
     * Starts at MeasureTime(15), which is the second entry of measureTimeOptions rather than the
     * first.
     */
    val measureTime = MutableLiveData<MeasureTime>().apply { value = MeasureTime(15) }

    /**
     * Each wavelength has its own refractive rate and scatter coefficient field, and loadSettings
     * and saveSettings handle each of them under a separate key.
     */
    val refractiveRate1310 = MutableLiveData<Double>().apply { value = 1.4677 }
    val scatterCoefficient1310 = MutableLiveData<Double>().apply { value = 49.6 }
    val refractiveRate1550 = MutableLiveData<Double>().apply { value = 1.46832 }
    val scatterCoefficient1550 = MutableLiveData<Double>().apply { value = 52.1 }
    val spliceLoss = MutableLiveData<Double>().apply { value = 0.05 }
    val reflectionThreshold = MutableLiveData<Double>().apply { value = 65.0 }
    val endThreshold = MutableLiveData<Double>().apply { value = 3.0 }

    val opticalDetect = MutableLiveData<Boolean>().apply { value = true }
    val realTimeAnalysis = MutableLiveData<Boolean>().apply { value = false }
    val autoSave = MutableLiveData<Boolean>().apply { value = false }

    val displayMode = MutableLiveData<Int>().apply { value = 0 }
    val measureType = MutableLiveData<Int>().apply { value = 1 }
    val measureId = MutableLiveData<Int>().apply { value = 0 }
    val measureState = MutableLiveData<Int>().apply { value = 0 }
    /**
     * Starts as an empty list rather than null, so readers get no events before a list is set.
     */
    val eventList = MutableLiveData<List<EventItem>>().apply { value = emptyList() }
    /**
     * Holds four positions, all starting at 0. The list type is read-only, so changing one marker
     * means setting a whole new list, and that also notifies observers.
     */
    val markerPositions = MutableLiveData<List<Int>>().apply { value = listOf(0, 0, 0, 0) }

    val selectedPage = MutableLiveData<Int>().apply { value = 0 }
    val connectionState = MutableLiveData<Int>().apply { value = 0 }
    val analysisTab = MutableLiveData<Int>().apply { value = 0 }
    val running = MutableLiveData<Boolean>().apply { value = false }
    val cursorDistance = MutableLiveData<Double>().apply { value = 0.0 }
    val cursorLoss = MutableLiveData<Double>().apply { value = 0.0 }
    val cursorAttenuation = MutableLiveData<Double>().apply { value = 0.0 }
    val fileName = MutableLiveData<String>().apply { value = "" }
    val fileDate = MutableLiveData<String>().apply { value = "" }
    val fileComment = MutableLiveData<String>().apply { value = "" }
    val fileTitle = MutableLiveData<String>().apply { value = "" }

    val moveDirection = MutableLiveData<Int>().apply { value = 2 }
    val repeatMoveDirection = MutableLiveData<Int>().apply { value = 2 }
    val markerPlacement = MutableLiveData<Int>().apply { value = 0 }
    val analysisReady = MutableLiveData<Boolean>().apply { value = false }
    val selectedMarker = MutableLiveData<Int>().apply { value = 0 }
    val autoRefresh = MutableLiveData<Boolean>().apply { value = false }
    val distanceDeltaData = MutableLiveData<Double>().apply { value = 0.0 }
    val lossDeltaData = MutableLiveData<Double>().apply { value = 0.0 }
    val attenuationData = MutableLiveData<Double>().apply { value = 0.0 }
    val slopeData = MutableLiveData<Double>().apply { value = 0.0 }
    val orlData = MutableLiveData<Double>().apply { value = 0.0 }
    val eventLossData = MutableLiveData<Double>().apply { value = 0.0 }
    val totalLossData = MutableLiveData<Double>().apply { value = 0.0 }

    // Stores a picked option in the LiveData that matches its kind.
    val paramSetter: (MeasureUnit) -> Unit = {
        when (it) {
            is MeasureMode -> measureMode.value = it
            is Wavelength -> wavelength.value = it
            is PulseWidth -> pulseWidth.value = it
            is Range -> range.value = it
            is MeasureTime -> measureTime.value = it
        }
    }

    // setValue is only allowed on the main thread; other threads post the value.
    fun setMeasureState(state: Int) {
        // A thread with no Looper gets null from myLooper, so it takes the post branch. Several
        // posts made before the main thread runs deliver only the last state.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // setValue notifies active observers before it returns, so they see each state in the
            // order it was set.
            measureState.value = state
        } else {
            // postValue queues the value for the main thread, and measureState.value keeps the old
            // state until that runs.
            measureState.postValue(state)
        }
    }

    /**
     * Uses setValue directly, so it must run on the main thread, unlike setMeasureState.
     */
    fun loadSettings() {
        // MMKV must already be initialized in the process before defaultMMKV is called.
        val kv = MMKV.defaultMMKV()
        // Each second argument is what the getter returns when the key is absent, as on first
        // launch. With nothing stored, wavelength becomes Wavelength(1310) and range becomes
        // Range(100).
        measureMode.value = MeasureMode(kv.getInt(KEY_MEASURE_MODE, 0))
        wavelength.value = Wavelength(kv.getInt(KEY_WAVELENGTH, 1310))
        pulseWidth.value = PulseWidth(kv.getInt(KEY_PULSE_WIDTH, 5))
        range.value = Range(kv.getInt(KEY_RANGE, 100))
        measureTime.value = MeasureTime(kv.getInt(KEY_MEASURE_TIME, 15))

        // Decimal settings are stored as Float, so a value read back is the nearest float widened
        // to Double and can differ slightly from the Double that was saved. For example, 1.46832
        // does not come back as exactly 1.46832.
        refractiveRate1310.value = kv.getFloat(KEY_REFRACTIVE_RATE_1310, 1.4677f).toDouble()
        refractiveRate1550.value = kv.getFloat(KEY_REFRACTIVE_RATE_1550, 1.46832f).toDouble()
        scatterCoefficient1310.value = kv.getFloat(KEY_SCATTER_COEFFICIENT_1310, 49.6f).toDouble()
        scatterCoefficient1550.value = kv.getFloat(KEY_SCATTER_COEFFICIENT_1550, 52.1f).toDouble()
        spliceLoss.value = kv.getFloat(KEY_SPLICE_LOSS, 0.05f).toDouble()
        reflectionThreshold.value =
            kv.getFloat(KEY_REFLECTION_THRESHOLD, 65.0f).toDouble()
        endThreshold.value = kv.getFloat(KEY_END_THRESHOLD, 3.0f).toDouble()

        opticalDetect.value = kv.getBoolean(KEY_OPTICAL_DETECT, true)
        realTimeAnalysis.value = kv.getBoolean(KEY_REAL_TIME_ANALYSIS, false)
        autoSave.value = kv.getBoolean(KEY_AUTO_SAVE, false)
    }

    /**
     * Writes the same fifteen keys that loadSettings reads, one per setting. Each !! throws
     * NullPointerException if its field was set to null, and the puts already made before that
     * point stay stored.
     */
    fun saveSettings() {
        val kv = MMKV.defaultMMKV()
        // Each unit is saved as its plain Int property, which loadSettings passes back to the same
        // constructor to rebuild it.
        kv.putInt(KEY_MEASURE_MODE, measureMode.value!!.mode)
        kv.putInt(KEY_WAVELENGTH, wavelength.value!!.nanometer)
        kv.putInt(KEY_PULSE_WIDTH, pulseWidth.value!!.nanosecond)
        kv.putInt(KEY_RANGE, range.value!!.meter)
        kv.putInt(KEY_MEASURE_TIME, measureTime.value!!.second)

        kv.putFloat(KEY_REFRACTIVE_RATE_1310, refractiveRate1310.value!!.toFloat())
        kv.putFloat(KEY_REFRACTIVE_RATE_1550, refractiveRate1550.value!!.toFloat())
        kv.putFloat(KEY_SCATTER_COEFFICIENT_1310, scatterCoefficient1310.value!!.toFloat())
        kv.putFloat(KEY_SCATTER_COEFFICIENT_1550, scatterCoefficient1550.value!!.toFloat())
        kv.putFloat(KEY_SPLICE_LOSS, spliceLoss.value!!.toFloat())
        kv.putFloat(KEY_REFLECTION_THRESHOLD, reflectionThreshold.value!!.toFloat())
        kv.putFloat(KEY_END_THRESHOLD, endThreshold.value!!.toFloat())

        // Booleans are written as they are, with no conversion, so they read back exactly as
        // saved.
        kv.putBoolean(KEY_OPTICAL_DETECT, opticalDetect.value!!)
        kv.putBoolean(KEY_REAL_TIME_ANALYSIS, realTimeAnalysis.value!!)
        kv.putBoolean(KEY_AUTO_SAVE, autoSave.value!!)
    }

    /**
     * These key names identify the stored entries. Renaming one leaves the old entry unread, and
     * loadSettings then falls back to its default value for that setting.
     */
    companion object {
        const val KEY_MEASURE_MODE = "measure_mode"
        const val KEY_WAVELENGTH = "wavelength"
        const val KEY_PULSE_WIDTH = "pulse_width"
        const val KEY_RANGE = "range"
        const val KEY_MEASURE_TIME = "measure_time"

        const val KEY_REFRACTIVE_RATE_1310 = "refractive_rate_1310"
        const val KEY_REFRACTIVE_RATE_1550 = "refractive_rate_1550"
        const val KEY_SCATTER_COEFFICIENT_1310 = "scatter_coefficient_1310"
        const val KEY_SCATTER_COEFFICIENT_1550 = "scatter_coefficient_1550"
        const val KEY_SPLICE_LOSS = "splice_loss"
        const val KEY_REFLECTION_THRESHOLD = "reflection_threshold"
        const val KEY_END_THRESHOLD = "end_threshold"

        const val KEY_OPTICAL_DETECT = "optical_detect"
        const val KEY_REAL_TIME_ANALYSIS = "real_time_analysis"
        const val KEY_AUTO_SAVE = "auto_save"
    }
}
