/*
 * Collects a security code and asks the shared view model to authorize with it, then moves to a
 * result screen. Setup runs in order: initViews cancels any running authorization and fills in the
 * localized texts, observers for authorizationResult and failures are attached, and the scan is
 * stopped. The submit button is on only while the field has text, goes off while a request runs
 * and comes back on when a result arrives. A DeviceFailure leads to the not-found result and
 * cancels the scan, while other failures change nothing.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.liveData.addAfterTextChangedListener
import com.sellaza.evboxconnect.liveData.hideKeyboard
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.observeFailure
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.presentation.common.lifecycle.Event
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectViewModel
import com.sellaza.evboxconnect.presentation.features.btconnect.authorizationResult
import com.sellaza.evboxconnect.ui.components.formatHint
import kotlinx.android.synthetic.main.layout_basic_input.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SecurityCodeFragment : BaseFragment() {
    private val btConnectViewModel: BTConnectViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_basic_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        security_button.setButtonEnabled(false)
        observe(btConnectViewModel.authorizationResult, ::onAuthorized)
        viewLifecycleOwner.observeFailure(btConnectViewModel.failureLiveData, ::handleFailure)
        // Any running scan is stopped once this screen is shown; the connection stays.
        btConnectViewModel.stopScan()
        // The listener gets the current text, so clearing the field turns the button off again.
        securitycode_input.addAfterTextChangedListener {
            security_button.setButtonEnabled(it.isNotEmpty())
        }
        security_button.setOnClickListener {
            // Turned off so a second tap cannot start another request; onAuthorized turns it back
            // on.
            security_button.setButtonEnabled(false)
            btConnectViewModel.authorizeWithPassword(securitycode_input.text.toString())
            hideKeyboard(it)
        }
    }

    private fun handleFailure(failure: Failure?) {
        // Only DeviceFailure is acted on; a null failure or any other kind leaves the screen as it
        // is.
        when (failure) {
            BaseViewModel.DeviceFailure -> {
                findNavController().navigate(SecurityCodeFragmentDirections.actionToSecurityCodeResultBTNotFound())
                // The scan is cancelled after the navigation call, once the not-found screen has
                // been requested.
                btConnectViewModel.cancelScan()
            }
            else -> {
            }
        }
    }

    private fun initViews() {
        // Runs before any observer is attached in onViewCreated.
        btConnectViewModel.cancelAuthorization()
        securitycode_title.text = Sydalio.getString(R.string.bluetooth_authorization_title, "")
        security_button.setText(Sydalio.getString(R.string.bluetooth_authorization_button, ""))
        securitycode_input.hint = Sydalio.getString(R.string.bluetooth_authorization_placeholder, "")
        securitycode_hint.text = Sydalio.getString(R.string.bluetooth_authorization_hint, "").formatHint()
        securitycode_hint.isSelected = true
        security_button.setButtonEnabled(false)
    }

    private fun onAuthorized(it: Event<Boolean>?) {
        security_button.setButtonEnabled(true)
        // True leads to the success result and false to the wrong-PIN result. A null event, or a
        // null from take(), navigates nowhere, but the button is still turned back on above.
        when (it?.take()) {
            true -> {
                findNavController().navigate(SecurityCodeFragmentDirections.actionToSecurityCodeResultSuccess())
            }
            false -> {
                findNavController().navigate(SecurityCodeFragmentDirections.actionToSecurityCodeResultWrongPin())
            }
            null -> {
            }
        }
    }
}
