/*
 * Lets an installer read and change a connector's phase rotation, reusing the alias-editing layout
 * for its title, text field and save button. Save starts disabled until the view model delivers
 * the current rotation, which fills the field. Pressing save sends the text with spaces removed.
 * The view model's saved result then either closes the screen or shows the installer-mode alert.
 * Before the view model is created, onCreate publishes the shared view model's device, failure,
 * loading and alert objects as Koin properties.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.phaserotation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import kotlinx.android.synthetic.main.fragment_change_alias.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PhaseRotationFragment : BaseFragment() {

    private val sharedViewModel: ChargerDetailViewModel by sharedViewModel()
    /**
     * Scoped to this screen, so each opening reads the rotation again and shows no earlier result.
     */
    private val phaseRotationViewModel: PhaseRotationViewModel by viewModel {
        parametersOf("CURRENT_DEVICE")
        parametersOf("EVB_FUNCTION_CALLED")
        parametersOf("LOADING_DATA")
        parametersOf("SHOW_ALERT")
    }

    /**
     * Read on first use in setupViews, once the fragment has a context; it caps how many
     * characters the field accepts.
     */
    val phaseRotationLength: Int by lazy { requireContext().resources.getInteger(R.integer.phase_rotation_length) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // All four properties are set here, before onViewCreated first touches
        // phaseRotationViewModel and so creates it.
        getKoin().setProperty("CURRENT_DEVICE", sharedViewModel.currentDevice)
        getKoin().setProperty("EVB_FUNCTION_CALLED", sharedViewModel.failureLiveData)
        getKoin().setProperty("LOADING_DATA", sharedViewModel.loadingLiveData)
        getKoin().setProperty("SHOW_ALERT", sharedViewModel.showAlert)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_change_alias, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        setupSaveClick()

        phaseRotationViewModel.run {
            this@PhaseRotationFragment.observe(phaseRotation, this@PhaseRotationFragment::onPhaseRotationData)
            // null is ignored, true returns to the previous screen and false shows the alert while
            // staying here.
            saved.observe(viewLifecycleOwner, Observer<Boolean> { saved -> when (saved) {
                null -> Unit
                true -> findNavController().navigateUp()
                false -> showInstallerModeAlert()
            } })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onPhaseRotationData(text: String?) {
        // Each new value overwrites the field, including any unsaved edits.
        alias.text = text
        save.setButtonEnabled(true)
    }

    private fun setupSaveClick() {
        save.setOnClickListener {
            // Removes every space, so "a b c" is sent as "abc"; a null text passes null through.
            phaseRotationViewModel.setConnectorPhaseRotation(alias.text?.replace(" ", ""))
        }
    }

    private fun setupViews() {
        title.text = Sydalio.getString(R.string.installer_mode_phase_rotation_title, "")
        save.setText(Sydalio.getString(R.string.installer_mode_phase_rotation_save_button, ""))
        // Stays disabled until onPhaseRotationData receives the first value.
        save.setButtonEnabled(false)
        alias.maxLengthAllowed = phaseRotationLength
        alias.hint = Sydalio.getString(R.string.installer_mode_phase_rotation_hint, "")
        save.visibility = View.VISIBLE
        hint.visibility = View.VISIBLE
    }
}
