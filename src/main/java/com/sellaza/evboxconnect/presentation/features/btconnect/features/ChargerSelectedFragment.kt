/*
 * Shows a "searching" screen for the chosen charger while the shared BTConnectViewModel works on
 * the connection, then routes onward from the outcome. The device name arrives as a
 * DeviceSelectedViewModel in the navigation arguments and goes into the title, and the button and
 * hint are hidden. After the view is built, onViewCreated observes authorizationResult and
 * failureLiveData. An authorized result leads to charger details, an unauthorized one leads to the
 * security code screen, and a disconnect or device failure leads to ChargerSelectedResult.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel.DeviceFailure
import com.sellaza.evboxconnect.presentation.common.lifecycle.Event
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.observeFailure
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectViewModel
import com.sellaza.evboxconnect.presentation.features.btconnect.authorizationResult
import com.sellaza.evboxconnect.text.navigation.navigateSafely
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ChargerSelectedFragment : Fragment() {

    /**
     * sharedViewModel gives the activity's instance, so this screen observes the same view model
     * that ChargerSelectedResult uses to start a reconnect.
     */
    private val btConnectViewModel: BTConnectViewModel by sharedViewModel()

    private fun showSearching() {
        // Missing arguments or a null device name do not fail here; attrs then maps "name" to an
        // empty string.
        val deviceSelectedFragmentArgs = arguments?.let {
            ChargerSelectedFragmentArgs.fromBundle(
                it
            )
        }
        val deviceViewModel = deviceSelectedFragmentArgs?.viewModel

        val attrs = linkedMapOf("name" to (deviceViewModel?.deviceName ?: ""))
        requireView().findViewById<TextView>(R.id.connect_flow_title).setText(
            Sydalio
                .getString(
                    R.string.bluetooth_searching_existing_title,
                    "",
                    attrs
                )
        )

        requireView().findViewById<ActionButton>(R.id.connect_flow_button).visibility = View.GONE

        requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
            .startInfiniteAnimation(R.raw.btpulse)

        requireView().findViewById<TextView>(R.id.connection_flow_hint).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.connection_flow_hint).isSelected = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_basic_connect_flow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showSearching()

        observe(btConnectViewModel.authorizationResult) {
            handleDeviceAuthorized(
                it
            )
        }
        observeFailure(btConnectViewModel.failureLiveData) {
            handleFailure(
                it
            )
        }
    }

    private fun handleDeviceAuthorized(authorizedEvent: Event<Boolean>?) {
        // The result is read through take(). A null event or a null value leads to no navigation.
        authorizedEvent?.take()?.let { authorized ->
            when (authorized) {
                true -> navigateSafely(
                    R.id.chargerSelectedFragment,
                    ChargerSelectedFragmentDirections.actionDeviceSelectedFragmentToChargerDetailNav()
                )
                false -> navigateSafely(
                    R.id.chargerSelectedFragment,
                    ChargerSelectedFragmentDirections.actionChargerSelectedFragmentToSecurityCodeFragment()
                )
            }
        }
    }

    private fun handleFailure(failure: Failure?) {
        when (failure) {
            is BTConnectViewModel.Disconnected, is DeviceFailure -> {
                navigateSafely(
                    R.id.chargerSelectedFragment,
                    ChargerSelectedFragmentDirections.actionDeviceSelectedFragmentToChargerSelectedResult()
                )
                // Clears the failure after navigating. This keeps the same value from being
                // handled again when an observer later attaches to failureLiveData, such as this
                // screen after a reconnect.
                btConnectViewModel.failureLiveData.value = null
            }
            else -> {
            }
        }
    }
}
