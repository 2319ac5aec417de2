/*
 * Runs a charger's detail screen, which shows its title, connection status, auto-start hint and
 * card count, and has entries that open other screens. The data comes from a view model scoped to
 * the parent activity, so other screens of that activity share the same instance. The fragment
 * subscribes to four live values in onViewCreated, sets its fixed labels and click handlers, and
 * asks the view model to reload the device details on every resume.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.connection.ConnectionInfo
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.refreshConnectionLabels
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_detailcharger.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChargerDetailFragment : BaseFragment() {

    // Shared with the parent activity
    private val sharedViewModel: ChargerDetailViewModel by viewModel(ownerProducer = { activity ?: throw IllegalStateException("Parent activity should not be null") })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_detailcharger, container, false)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from any of the screens opened below reloads
        // the device details.
        sharedViewModel.loadDeviceDetails()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each observer sends its value to one handler, and every handler updates only its own
        // views.
        observe(this, sharedViewModel.connectionState) { handleWifiStatus(it) }
        observe(this, sharedViewModel.device) { onRequestedDevice(it) }
        observe(this, sharedViewModel.autoStartCardIdLive) { onGetAutoStart(it) }
        observe(this, sharedViewModel.cardsCount) { onCardCount(it) }

        bindLabels()
        setupClickListeners()
    }

    /**
     * A null device leaves the title as it is. Otherwise the title uses the alias if there is one,
     * then the name, and falls back to an empty string.
     */
    private fun onRequestedDevice(device: EVBDevice?) {
        device?.let {
            detailcharger_title.text = it.alias ?: it.name ?: ""
        }
    }

    /**
     * A null value leaves the hint unchanged. A blank card id, including one that is only
     * whitespace, shows the activate-with-card hint, and any other id shows the plug-and-charge
     * hint.
     */
    private fun onGetAutoStart(autoStart: String?) {
        if (autoStart != null)
            charging_setting_hint.setText(
                if (autoStart.isBlank())
                    R.string.charger_settings_activate_using_charging_card
                else
                    R.string.charger_settings_auto_start_plug_and_charge
            )
    }

    private fun handleWifiStatus(connectionInfo: ConnectionInfo?) {
        // The backend setting is read once here and is not observed, so the label only
        // refreshes when the connection info changes. The value may be null.
        detailcharger_connectionstatus.refreshConnectionLabels(connectionInfo, sharedViewModel.usesBackend.value)
    }

    /**
     * A count of null or 0 hides the badge, while a count such as 3 shows it with the text "3".
     */
    private fun onCardCount(cardCount: Int?) {
        val count = cardCount
        when {
            count == null || count == 0 -> card_count.visibility = View.GONE
            else -> {
                card_count.visibility = View.VISIBLE
                card_count.text = count.toString()
            }
        }
    }


    private fun bindLabels() {
        detailcharger_title.setText(R.string.charger_detail_title_placeholder)
        charger_settings.setText(R.string.charger_detail_elvi_settings)
        card_count_label.setText(R.string.charger_detail_list_cards)
        charging_settings_label.setText(R.string.charger_settings_charging_settings)
    }

    /**
     * Each entry navigates using the generated directions object for this fragment.
     */
    private fun setupClickListeners() {
        charger_settings.setOnClickListener {
            findNavController().navigate(ChargerDetailFragmentDirections.actionDetailChargerFragmentToChargerSettingsFragment())
        }
        cards.setOnClickListener {
            findNavController().navigate(ChargerDetailFragmentDirections.actionChargerDetailFragmentToYourCardsFragment())
        }
        charging_settings.setOnClickListener {
            findNavController().navigate(ChargerDetailFragmentDirections.actionChargerDetailFragmentToChargingSettingsFragment())
        }
        installer_mode.setOnClickListener {
            findNavController().navigate(ChargerDetailFragmentDirections.actionChargerDetailFragmentToInstallerMode())
        }
    }

    /**
     * This only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
