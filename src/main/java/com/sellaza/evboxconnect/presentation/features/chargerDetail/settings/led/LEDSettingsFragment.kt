/*
 * Shows and edits a charger's idle LED mode and brightness. On creation it registers the shared
 * charger detail model's device, loading LiveData and navigation flag as Koin properties, then
 * starts the LED fetch. Fetched settings fill the switch and brightness group. The save button
 * passes both controls to the view model, and a save result shows a snackbar and leaves the
 * screen.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.settings.led

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.showSnackbar
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.common.views.DimmingSettings
import com.sellaza.evboxconnect.presentation.common.views.DoubleRowRadioGroup
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import org.koin.android.ext.android.setProperty
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LEDSettingsFragment : BaseFragment() {

    /**
     * Obtained through sharedViewModel, so it outlives this fragment. It supplies the device, the
     * loading LiveData and the navigation flag that are handed on to the LED model.
     */
    private val sharedViewModel: ChargerDetailViewModel by sharedViewModel()
    /**
     * The delegate is lazy, so the model is built on first access. The parameters passed are the
     * three property key strings, not the values set in onCreate.
     */
    private val ledSettingsViewModel: LEDSettingsViewModel by viewModel {
        parametersOf("CURRENT_DEVICE", "LOADING_DATA", "EVB_FUNCTION_CALLED")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are registered before the fetch call below first touches ledSettingsViewModel,
        // because that access is what makes the lazy delegate build it.
        setProperty("CURRENT_DEVICE", sharedViewModel.currentDevice)
        setProperty("LOADING_DATA", sharedViewModel.loadingLiveData)
        setProperty("EVB_FUNCTION_CALLED", sharedViewModel.isNavigating())
        // Called in onCreate rather than onViewCreated, so recreating only the view does not fetch
        // again.
        ledSettingsViewModel.fetchLedIdleConfiguration()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_led_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looks up the name label on each emission and writes the shared model's alias value into
        // it.
        observe(sharedViewModel.aliasFallbackLive) {
            this.view?.findViewById<TextView>(R.id.name)?.text = it
        }

        observe(ledSettingsViewModel.ledConfigurationLiveData, ::onLedConfiguration)
        observe(ledSettingsViewModel.saveResultLiveData, ::onSaveSucceed)

        bindSaveButton()
    }

    private fun bindSaveButton() {
        // Reads both controls at click time. The view model then decides whether a device write is
        // needed at all.
        view?.findViewById<ActionButton>(R.id.save)?.setOnClickListener {
            val ledOnOff = view?.findViewById<Switch>(R.id.led_on_off)
            ledSettingsViewModel.updateLedConfiguration(ledOnOff!!.isChecked,
                view?.findViewById<DoubleRowRadioGroup>(R.id.brightness_select)?.currentLevel!!)
        }
    }

    /**
     * A null value is ignored. Otherwise the switch is checked only for mode ON, and the radio
     * group moves to the stored level.
     */
    private fun onLedConfiguration(dimmingSettings: DimmingSettings?) {
        dimmingSettings?.let { dimmingSettings ->
            view?.findViewById<Switch>(R.id.led_on_off)?.isChecked = dimmingSettings.mode == DimmingSettings.DimmingMode.ON
            view?.findViewById<DoubleRowRadioGroup>(R.id.brightness_select)?.currentLevel = dimmingSettings.level
        }
    }

    /**
     * Receives a string resource id and skips null. The view model also posts here when nothing
     * changed, so the screen can close without any device write.
     */
    private fun onSaveSucceed(messageRes: Int?) {
        messageRes?.let {
            view?.showSnackbar(it)
            findNavController().navigateUp()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
