/*
 * Runs the installer mode screen for one charger. It fills static labels, renders values pushed
 * through LiveData from a ChargerDetailViewModel shared with other screens, and sends user actions
 * back to that view model or to other destinations through InstallerModeDirections. Data flows one
 * way: live values reach the on* handlers, which look up their views by id on every call, while
 * taps and switch changes become view model calls. onViewCreated runs bindLabels before
 * registering observers, so observed values replace the placeholders instead of being overwritten
 * by them.
 */
package com.sellaza.evboxconnect.presentation.features.installermode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconfiguration.domain.models.EVBBootInfo
import com.sellaza.evboxconfiguration.domain.models.EVBCCIDAC
import com.sellaza.evboxconfiguration.domain.models.EVBCCIDACConfig
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.domain.models.apn.EVBApn
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.util.once.ConsumableValue
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.showSnackbar
import com.sellaza.evboxconnect.ui.components.DialogFactory
import com.sellaza.evboxconnect.ui.components.HintFormatter
import com.sellaza.evboxconnect.ui.components.ValuePair
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.presentation.features.installermode.satellite.SatelliteItem
import com.sellaza.evboxconnect.text.LocalizedStrings
import com.sellaza.evboxconnect.text.navigation.navigateSafely
import com.sellaza.evboxconnect.util.view.ACCIDSwitchView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Installer mode screen controller
 */
class InstallerModeFragment : BaseFragment() {
    /**
     * Koin's sharedViewModel scopes this instance to the host activity. State set here therefore
     * survives navigating to the other destinations this screen opens, and any fragment that asks
     * for the same type the same way sees the same instance.
     */
    private val chargerDetailViewModel: ChargerDetailViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_installer_mode, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation of this fragment, including one restored from savedInstanceState,
        // and always before onViewCreated registers any observer.
        chargerDetailViewModel.resetLiveData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindLabels()
        bindClickListeners()
        val viewModel = chargerDetailViewModel

        // Each handler takes a nullable value. onCCIDACData, onRequestCurrent, onRequestedDevice
        // and onSaveCompleted ignore null, the APN and server handlers clear their hint, and the
        // switch, satellite and firmware handlers turn null into unchecked, hidden or an
        // unknown-version label.
        observe(viewModel.device, ::onRequestedDevice)
        observe(viewModel.usesConnectorSelection, ::onKwhMeterData)
        observe(viewModel.usesBackend, ::onOnlineData)
        observe(viewModel.apnLive, ::onRequestApn)
        observe(viewModel.serverConfigLive, ::onRequestServer)
        observe(viewModel.currentRangeLive, ::onRequestCurrent)
        observe(viewModel.saveMessage, ::onSaveCompleted)
        observe(viewModel.satellitesLive, ::onPairedSatellites)
        observe(viewModel.satellitesSupportedLive, ::onSupportRF)
        observe(viewModel.bootInfo, ::onBootInfo)
        observe(viewModel.ccidacLive, ::onCCIDACData)
    }

    /**
     * The satellite row's count badge shows the list size, so three items show "3"; a null or
     * empty list hides the badge.
     */
    private fun onPairedSatellites(satelliteItems: List<SatelliteItem>?) {
        if (satelliteItems.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.installer_mode_rf_option).findViewById<TextView>(R.id.settings_count).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.installer_mode_rf_option).findViewById<TextView>(R.id.settings_count).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.installer_mode_rf_option).findViewById<TextView>(R.id.settings_count).text = satelliteItems.size.toString()
        }
        // Each emission replaces the click listener. Navigation goes through safeNavigate with
        // this screen's destination id.
        requireView().findViewById<View>(R.id.installer_mode_rf_option).setOnClickListener {
            navigateSafely(
                R.id.installerModeFragment,
                InstallerModeDirections.actionToSatelliteList()
            )
        }
    }

    private fun onOnlineData(checked: Boolean?) {
        // A null value shows as unchecked. Setting isChecked fires the listener from
        // bindClickListeners when the state changes, so an observed value is also forwarded to
        // setRequestedUsesBackend.
        requireView().findViewById<Switch>(R.id.installer_mode_charger_online).isChecked = checked == true
    }

    private fun onKwhMeterData(checked: Boolean?) {
        // A null value shows as unchecked. As with the online switch, a programmatic change here
        // reaches setUsesConnectorSelection through the listener.
        requireView().findViewById<Switch>(R.id.kwh_set).isChecked = checked == true
    }

    /**
     * Null configurations are ignored. The switch is enabled only when allowToModifyAC is true.
     * Listeners are attached only on emissions that allow changes, and each such emission replaces
     * them. On later emissions the earlier checked-change listener is still attached when
     * setChecked runs, so the emitted status is passed to setStatus too.
     */
    private fun onCCIDACData(ccidac: EVBCCIDACConfig?) {
        ccidac?.run {
            val allowToModifyAC = ccidac.allowToModifyAC
            requireView().findViewById<ACCIDSwitchView>(R.id.installer_mode_acccid).isEnabled = allowToModifyAC

            if (allowToModifyAC) {
                // On the first emission the checked state is applied before the change listener
                // below is attached, so that initial state is not sent to setStatus.
                requireView().findViewById<ACCIDSwitchView>(R.id.installer_mode_acccid).setChecked(ccidac.evbccidac.status == EVBCCIDAC.ACStatus.ENABLED)
                // Turning AC off happens directly on tap. Turning it on first posts the leakage
                // dialog through showAlert, and only the dialog's secondary action checks the
                // switch.
                requireView().findViewById<ACCIDSwitchView>(R.id.installer_mode_acccid).setOnClickListener {
                    // When AC is currently on, the tap unchecks the switch with no confirmation,
                    // and the change reaches setStatus through the checked-change listener
                    // attached below.
                    if (requireView().findViewById<ACCIDSwitchView>(R.id.installer_mode_acccid).isAcEnabled) {
                        requireView().findViewById<ACCIDSwitchView>(R.id.installer_mode_acccid).setChecked(false)
                    } else {
                        val dialog = DialogFactory.acLeakageDisableDialog()
                        // postValue hands the dialog to whatever observes showAlert, and it can be
                        // called from any thread. The switch stays unchecked unless the user picks
                        // the dialog's secondary action.
                        val value = chargerDetailViewModel.showAlert
                        dialog.setSecondaryAction { requireView().findViewById<ACCIDSwitchView>(R.id.installer_mode_acccid).setChecked(true) }
                        value.postValue(ConsumableValue(dialog))
                    }
                }
                // Every checked state, whether it comes from a tap, from the dialog's secondary
                // action or from a later emission, goes to setStatus.
                requireView().findViewById<ACCIDSwitchView>(R.id.installer_mode_acccid).setOnCheckedChangeListener { _, isEnabled ->
                    when (isEnabled) {
                        true -> chargerDetailViewModel.setStatus(isEnabled)
                        false -> chargerDetailViewModel.setStatus(isEnabled)
                    }
                }
                // The explanatory hint is hidden while the switch can be changed and shown, in the
                // else branch, while it is locked.
                requireView().findViewById<ACCIDSwitchView>(R.id.installer_mode_acccid).findViewById<TextView>(R.id.setting_hint).visibility = View.GONE
            } else {
                requireView().findViewById<ACCIDSwitchView>(R.id.installer_mode_acccid).findViewById<TextView>(R.id.setting_hint).visibility = View.VISIBLE
            }
            requireView().findViewById<ACCIDSwitchView>(R.id.installer_mode_acccid).isSelected = true
        }
    }

    private fun onBootInfo(info: EVBBootInfo?) {
        info?.let {
            // firmwareVersion is joined directly after the current-version label, and no separator
            // is added here.
            requireView().findViewById<View>(R.id.installer_mode_firmware_option).findViewById<TextView>(R.id.setting_hint).text = Sydalio.getString(R.string.installer_mode_update_firmware_current_version_label, "") + info.firmwareVersion
        }
        // Both branches replace the last-version label that bindLabels set, so after the first
        // emission the hint always shows either a version or the unknown-version text.
        if (info == null)
            requireView().findViewById<View>(R.id.installer_mode_firmware_option).findViewById<TextView>(R.id.setting_hint).text =
                Sydalio.getString(R.string.installer_mode_update_firmware_current_version_label, "") + Sydalio.getString(R.string.installer_mode_update_firmware_unknown_version_label, "")
    }

    private fun onRequestApn(apn: EVBApn?) {
        // A null APN, or one with a null url, leaves the hint empty.
        requireView().findViewById<View>(R.id.installer_mode_apn_option).findViewById<TextView>(R.id.setting_hint).text = apn?.url
    }

    private fun onRequestServer(server: ValuePair?) {
        // A null pair or null data clears the hint. Otherwise the hint shows data's toString
        // output.
        requireView().findViewById<View>(R.id.installer_mode_server_option).findViewById<TextView>(R.id.setting_hint).text = server?.data?.toString()
    }

    private fun onRequestCurrent(currentData: Pair<Int, Int>?) {
        // The first value of the pair is the current and the second is the limit passed to
        // getLabelText. Both coroutines run in the view lifecycle scope, so they are cancelled
        // when the view is destroyed, and requireView inside them only runs while the view exists.
        currentData?.let { (current, limit) ->
            // The label index is resolved off the main thread, the hint is then set on the main thread
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                val currentIndex = current.getLabelIndex()
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    val currentText = currentIndex.getLabelText(limit)
                    requireView().findViewById<View>(R.id.installer_mode_change_current_option).findViewById<TextView>(R.id.setting_hint).text = currentText
                }
            }
        }
    }

    /**
     * The title shows the alias when there is one, otherwise the name. The id line always gets the
     * name but is made visible only when an alias exists, so it never repeats the title. Without
     * an alias its visibility is left as the layout sets it.
     */
    private fun onRequestedDevice(device: EVBDevice?) {
        device?.run {
            requireView().findViewById<TextView>(R.id.installer_mode_title).text = alias ?: name
            requireView().findViewById<TextView>(R.id.installer_mode_id).text = name
            alias?.let {
                requireView().findViewById<TextView>(R.id.installer_mode_id).visibility = View.VISIBLE
            }
        }
    }

    /**
     * message is a resource id given to showSnackbar. Setting saveMessage back to null stops the
     * same message from showing again when the observer is attached again. It also calls this
     * handler once more with null, and that call does nothing.
     */
    private fun onSaveCompleted(message: Int?) {
        message?.run {
            view?.showSnackbar(message)
            chargerDetailViewModel.saveMessage.value = null
        }
    }

    /**
     * Each listener reads view model state at tap time, not at bind time. This is needed because
     * bindClickListeners runs before any observer has delivered a value.
     */
    private fun bindClickListeners() {
        requireView().findViewById<ActionButton>(R.id.installer_mode_save_button).setOnClickListener {
            chargerDetailViewModel.beginSave()
        }

        requireView().findViewById<View>(R.id.installer_mode_change_current_option).setOnClickListener {
            // Without a current range loaded, the tap does nothing, so the current-setting screen
            // opens only once that data exists.
            chargerDetailViewModel.currentRangeLive.value?.let {
                val direction = InstallerModeDirections.actionToCurrentSetting()
                findNavController().navigate(direction)
            }
        }

        requireView().findViewById<View>(R.id.installer_mode_server_option).setOnClickListener {
            val direction = InstallerModeDirections.actionToServer()
            findNavController().navigate(direction)
        }

        requireView().findViewById<View>(R.id.installer_mode_apn_option).setOnClickListener {
            val direction = InstallerModeDirections.actionToApn()
            findNavController().navigate(direction)
        }
        requireView().findViewById<ActionButton>(R.id.installer_mode_save_button).setOnClickListener {
            chargerDetailViewModel.beginSave()
        }

        requireView().findViewById<Switch>(R.id.kwh_set).setOnCheckedChangeListener { _, isChecked ->
            chargerDetailViewModel.setUsesConnectorSelection(isChecked)
        }

        requireView().findViewById<TextView>(R.id.installer_mode_reset_option).setOnClickListener {
            // Reset only asks the view model to confirm; no navigation or view change happens
            // here.
            chargerDetailViewModel.confirmReset()
        }

        requireView().findViewById<Switch>(R.id.installer_mode_charger_online).setOnCheckedChangeListener { _, isChecked ->
            chargerDetailViewModel.setRequestedUsesBackend(isChecked)
        }

        requireView().findViewById<View>(R.id.installer_mode_firmware_option).setOnClickListener {
            // The model prefix picks the string resources for the firmware title and download URL.
            // For example, "G4X-" followed by anything selects the X pair. A null or empty model,
            // or one matching none of the four prefixes, keeps the "none" pair. The prefixes
            // cannot overlap, because "G4-" has a dash where the others have a letter, so the
            // order of the branches does not matter.
            val model = chargerDetailViewModel.bootInfo.value?.model
            var title = R.string.installer_mode_update_firmware_latest_version_name_none
            var url = R.string.installer_mode_update_firmware_latest_version_URL_none
            if (!model.isNullOrEmpty()) {
                when {
                    model.startsWith("G4E-") -> {
                        url = R.string.installer_mode_update_firmware_latest_version_URL_E
                        title = R.string.installer_mode_update_firmware_latest_version_name_E
                    }
                    model.startsWith("G4X-") -> {
                        url = R.string.installer_mode_update_firmware_latest_version_URL_X
                        title = R.string.installer_mode_update_firmware_latest_version_name_X
                    }
                    model.startsWith("G4Q-") -> {
                        url = R.string.installer_mode_update_firmware_latest_version_URL_Q
                        title = R.string.installer_mode_update_firmware_latest_version_name_Q
                    }
                    model.startsWith("G4-") -> {
                        url = R.string.installer_mode_update_firmware_latest_version_URL_other
                        title = R.string.installer_mode_update_firmware_latest_version_name_other
                    }
                }
            }
            // Resource ids are turned into text here, so the view model receives final strings,
            // not ids.
            chargerDetailViewModel.offerFirmwareUpdate(LocalizedStrings.getString(title), LocalizedStrings.getString(url))
        }
        requireView().findViewById<View>(R.id.installer_mode_phase_rotation).setOnClickListener {
            findNavController().navigate(InstallerModeDirections.actionToPhaseRotation())
        }


    }

    /**
     * The RF row is shown only for an explicit true; false and null both hide it.
     */
    private fun onSupportRF(visible: Boolean?) {
        if (visible == true)
            requireView().findViewById<View>(R.id.installer_mode_rf_option).visibility = View.VISIBLE
        else {
            requireView().findViewById<View>(R.id.installer_mode_rf_option).visibility = View.GONE
        }
    }

    /**
     * Sets the fixed labels and the starting placeholders that onRequestedDevice and onBootInfo
     * later replace. It runs on every view creation, because each view is inflated fresh.
     */
    private fun bindLabels() {
        //Titles
        requireView().findViewById<TextView>(R.id.installer_mode_hint).text = HintFormatter.formatHint(Sydalio.getString(R.string.installer_mode_hint, ""))
        // The title and the id line get the same placeholder until a device arrives.
        requireView().findViewById<TextView>(R.id.installer_mode_title).text = Sydalio.getString(R.string.installer_mode_title_placeholder, "")
        requireView().findViewById<TextView>(R.id.installer_mode_id).text = Sydalio.getString(R.string.installer_mode_title_placeholder, "")

        requireView().findViewById<View>(R.id.installer_mode_change_current_option).findViewById<TextView>(R.id.settings_label).text = Sydalio.getString(R.string.installer_mode_charge_current_title, "")
        requireView().findViewById<View>(R.id.installer_mode_server_option).findViewById<TextView>(R.id.settings_label).text = Sydalio.getString(R.string.installer_mode_server_title, "")
        requireView().findViewById<View>(R.id.installer_mode_apn_option).findViewById<TextView>(R.id.settings_label).text = Sydalio.getString(R.string.installer_mode_apn_title, "")
        requireView().findViewById<Switch>(R.id.installer_mode_charger_online).text = Sydalio.getString(R.string.installer_mode_charger_online_title, "")

        // The satellite row uses its count badge instead of a hint. onPairedSatellites controls
        // that badge.
        requireView().findViewById<View>(R.id.installer_mode_rf_option).findViewById<TextView>(R.id.setting_hint).visibility = View.GONE
        requireView().findViewById<View>(R.id.installer_mode_rf_option).findViewById<TextView>(R.id.settings_label).text = Sydalio.getString(R.string.installer_mode_satellites_title, "")

        requireView().findViewById<TextView>(R.id.installer_mode_reset_option).text = Sydalio.getString(R.string.installer_mode_reset_title, "")

        requireView().findViewById<View>(R.id.installer_mode_firmware_option).findViewById<TextView>(R.id.settings_label).text = Sydalio.getString(R.string.installer_mode_update_firmware_title, "")
        requireView().findViewById<View>(R.id.installer_mode_firmware_option).findViewById<TextView>(R.id.setting_hint).text = Sydalio.getString(R.string.installer_mode_update_firmware_last_version_label, "")

        requireView().findViewById<View>(R.id.installer_mode_phase_rotation).findViewById<TextView>(R.id.settings_label).text = Sydalio.getString(R.string.installer_mode_phase_rotation, "")
        requireView().findViewById<View>(R.id.installer_mode_phase_rotation).findViewById<TextView>(R.id.setting_hint).visibility = View.GONE


        // The AC switch starts disabled and stays so until onCCIDACData receives a configuration
        // with allowToModifyAC set to true.
        requireView().findViewById<ACCIDSwitchView>(R.id.installer_mode_acccid).isEnabled = false
    }
}
