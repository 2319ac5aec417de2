/*
 * Shows the installer-mode disclaimer and lets the user continue only once DisclaimerViewModel
 * reports the conditions met. The typed security code and the agreement checkbox state go into the
 * view model. It answers through two observed flags: one enables the continue button, the other
 * hides the code field. onCreate registers the shared view model's current device as a Koin
 * property before onCreateView first resolves the screen's view model.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.disclaimer

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.ui.components.HintFormatter
import kotlinx.android.synthetic.main.fragment_installer_mode_disclaimer.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class InstallerModeDisclaimerFragment : BaseFragment() {

    private val sharedViewModel: ChargerDetailViewModel by sharedViewModel()
    /**
     * Created lazily on first access in onCreateView, after onCreate has set the device property.
     */
    private val installerModeDisclaimerViewModel: DisclaimerViewModel by viewModel {
        parametersOf("CURRENT_DEVICE")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep this ahead of any access to installerModeDisclaimerViewModel, or the view model is
        // resolved before the property is set.
        getKoin().setProperty("CURRENT_DEVICE", sharedViewModel.currentDevice)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        installerModeDisclaimerViewModel.run {
            // Both flags are observed against the view lifecycle owner, which matches the lifetime
            // of the views their callbacks change.
            viewLifecycleOwner.observe(continueEnabled, this@InstallerModeDisclaimerFragment::onValidConditionsChanged)
            viewLifecycleOwner.observe(noStoredPassword, this@InstallerModeDisclaimerFragment::onIgnorePassword)
        }
        return inflater.inflate(R.layout.fragment_installer_mode_disclaimer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViews() {
        installer_securitycode_input.hint = Sydalio.getString(R.string.installer_mode_disclaimer_security_code_hint, "")

        installer_securitycode_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit sends the whole current text, not just the change; clearing the field
                // sends an empty string.
                installerModeDisclaimerViewModel.checkPassword(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        installer_disclaimer_hint.text = HintFormatter.formatHint(Sydalio.getString(R.string.installer_mode_disclaimer_hint, ""))
        // Each toggle is forwarded as it happens, so unchecking withdraws agreement.
        installer_disclaimer_agreement.setOnCheckedChangeListener { _, isChecked -> installerModeDisclaimerViewModel.setAgreed(isChecked) }
        installer_disclaimer_button.setOnClickListener {
            findNavController().navigate(DisclaimerFragmentDirections.toInstallerModeFragment())
        }
    }

    private fun onIgnorePassword(ignorePassword: Boolean?) {
        // Only an explicit true hides the field; false and null keep it visible.
        installer_securitycode_input.visibility = when (ignorePassword) {
            true -> View.GONE
            else -> View.VISIBLE
        }
    }

    private fun onValidConditionsChanged(isEnabled: Boolean?) {
        // A null state counts as disabled.
        installer_disclaimer_button.setButtonEnabled(isEnabled == true)
    }
}
