/*
 * Shows the settings menu for the charger held in the shared ChargerDetailViewModel. It shows the
 * charger's fallback alias and shows the Wi-Fi entry only when usesBackend is true. Tapping an
 * entry follows a navigation action to the rename screen, the Wi-Fi activity or the LED settings.
 * The installer-mode reset option calls confirmReset on the view model instead of navigating.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import kotlinx.android.synthetic.main.fragment_charger_settings.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ChargerSettingsFragment : BaseFragment() {

    /**
     * Koin's sharedViewModel delegate takes the instance from the hosting activity, so this screen
     * and ChargerRenameFragment work on the same ChargerDetailViewModel.
     */
    private val sharedViewModel: ChargerDetailViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_charger_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observe(sharedViewModel.aliasFallbackLive) { name.text = it }
        // The backend setting decides whether the Wi-Fi entry is offered at all.
        observe(sharedViewModel.usesBackend, ::onUsesBackend)

        localizeTexts()
        setupClickListeners()
    }

    private fun onUsesBackend(usesBackend: Boolean?) {
        // A null value hides the entry, just as false does.
        wifi_connection.setVisibility(if (usesBackend == true) View.VISIBLE else View.GONE)
    }

    private fun setupClickListeners() {
        name_edition.setOnClickListener {
            findNavController().navigate(ChargerSettingsFragmentDirections.actionChargerSettingsFragmentToChargerRenameFragment())
        }
        wifi_connection.setOnClickListener {
            findNavController().navigate(ChargerSettingsFragmentDirections.actionChargerSettingsFragmentToWifiActivity())
        }
        led_settings.setOnClickListener {
            findNavController().navigate(ChargerSettingsFragmentDirections.actionChargerSettingsFragmentToLEDSettingsFragment())
        }
        installer_mode_reset_option.setOnClickListener {
            sharedViewModel.confirmReset()
        }
    }

    /**
     * led_settings is not relabelled here and keeps the text its layout gives it.
     */
    private fun localizeTexts() {
        title.text = Sydalio.getString(R.string.charger_settings_title, "")
        name_edition.text = Sydalio.getString(R.string.charger_settings_rename_button, "")
        wifi_connection.text = Sydalio.getString(R.string.charger_settings_wifi_connection_title, "")
        installer_mode_reset_option.text = Sydalio.getString(R.string.installer_mode_reset_title, "")
    }
}
