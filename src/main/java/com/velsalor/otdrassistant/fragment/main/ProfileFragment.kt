/*
 * Shows the measurement panel, with a measure view and an event list, bound to the MainViewModel
 * that the whole activity shares. Setup runs once the activity exists. It wires the list and the
 * view's callbacks, which push state codes 1, 3 and 6 into the view model. Observers turn incoming
 * codes 0, 2, 9 and 4 into calls on the measure view. The autoRefresh flag decides whether the
 * view is enabled.
 */
package com.velsalor.otdrassistant.fragment.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.EventAdapter
import app.ui.binding.ParameterPanelBinding
import com.velsalor.otdrassistant.R
import com.velsalor.otdrassistant.customizedView.MeasureView
import com.velsalor.otdrassistant.viewModel.MainViewModel

class ProfileFragment : Fragment()  {

    private lateinit var viewModel: MainViewModel
    private lateinit var binding: ParameterPanelBinding
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile, container, false)
        // Lets LiveData used in the layout's binding expressions refresh while this fragment is
        // alive.
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The provider is scoped to the activity, so other fragments of the same activity get this
        // same instance. The view already exists by now, and the requireView lookups in initView
        // depend on that.
        viewModel = ViewModelProvider(activity!!).get(MainViewModel::class.java)
        binding.setViewModel(viewModel)
        initView()
        observeViewModel()
    }
    private fun observeViewModel(){
        // Drive the measure view from the measurement state codes
        viewModel.measureState.observe(viewLifecycleOwner, Observer {
            // Codes not listed here, including 1, 3 and 6 that initView sets, leave the view
            // unchanged.
            when(it){
                0->{
                    requireView().findViewById<MeasureView>(R.id.measure_view).startMeasuring()
                }
                2->{
                    requireView().findViewById<MeasureView>(R.id.measure_view).startTimer()
                }
                9->{
                    requireView().findViewById<MeasureView>(R.id.measure_view).startAverage()
                }
                // Code 4 only turns the view back on after it was disabled when a measurement
                // started.
                4->{
                    val measureView = requireView().findViewById<MeasureView>(R.id.measure_view)
                    if (!measureView.isEnabled){
                        measureView.isEnabled=true
                    }
                }
            }
        })
        viewModel.autoRefresh.observe(viewLifecycleOwner, Observer {
            val measureView = requireView().findViewById<MeasureView>(R.id.measure_view)
            // This throws if autoRefresh holds null. A true value also re-enables a view that was
            // disabled at measurement start.
            measureView.isEnabled = it!!
        })
    }
    private fun initView(){
        val layoutManager = LinearLayoutManager(context)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.event_list_recyclerView)
        recyclerView.layoutManager=layoutManager


        val eventListRecyclerView = requireView().findViewById<RecyclerView>(R.id.event_list_recyclerView)
        eventListRecyclerView.adapter=EventAdapter()
        val measureView = requireView().findViewById<MeasureView>(R.id.measure_view)
        measureView.apply { setOnMeasureStart {
                measureType ->
            requireView().findViewById<MeasureView>(R.id.measure_view).isEnabled=false
            viewModel.measureType.setValue(measureType)
            viewModel.setMeasureState(1)
            // As the lambda's last expression, this value is returned to MeasureView. It throws if
            // measureTime holds null.
            viewModel.measureTime.value!!.second
        }
            setOnProgressUpdate({
                viewModel.setMeasureState(3)
            })
            setOnMeasureStop {
                viewModel.setMeasureState(6)
            }
        }
    }

}
