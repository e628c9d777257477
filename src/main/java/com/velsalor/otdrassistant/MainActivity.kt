package com.velsalor.otdrassistant

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velsalor.otdrassistant.fragment.main.AnalysisFragment
import com.velsalor.otdrassistant.fragment.main.ProfileFragment
import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    /**
     * A click flips the state first. Unchecked means the current mode was pressed again, so it is
     * re-checked; otherwise mode 0 is selected.
     */
    private class ProfileToggleClickListener(val button: ToggleButton, val activity: MainActivity): View.OnClickListener {
        override fun onClick(v: View?) {
            if (!button.isChecked)
                button.isChecked = true
            else
                activity.viewModel.toggleMode.value = 0
        }
    }

    /**
     * Same pattern as the profile toggle, selecting mode 1.
     */
    private class AnalysisToggleClickListener(val button: ToggleButton, val activity: MainActivity): View.OnClickListener {
        override fun onClick(v: View?) {
            if (!button.isChecked)
                button.isChecked = true
            else
                activity.viewModel.toggleMode.value = 1
        }

    }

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
                        setPositiveButton(activity.getString(R.string.ok), DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                        // The dialog can be closed only with its OK button.
                        setCancelable(false)
                        show()
                    }
                }
                else -> {
                    activity.requestLocationPermission()
                }
            }
        }
    }

    /**
     * getItem positions must match the order of titles; the page count comes from titles.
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

        /**
         * Index 0 is "Profile" and 1 is "Analysis", matching getItem.
         */
        init {
            titles.add("Profile")
            titles.add("Analysis")
        }
    }

    /**
     * Throws when data is null, when "response" is missing, or when it is not a JSONObject.
     */
    private class ReceivedDataResponse(val data: JSONObject?) : () -> JSONObject {
        override fun invoke(): JSONObject = data?.get("response") as JSONObject
    }

    /**
     * AlertDialog buttons dismiss the dialog anyway; cancel() also fires any cancel listener.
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

    /**
     * The button still closes the dialog, but no cancel listener fires.
     */
    object DialogNoOpListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) { }
    }

    object PermissionDenyCancelListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) { dialog.cancel() }
    }
}
