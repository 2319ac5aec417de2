/*
 * Shows a Bluetooth "not found" screen after the connection to a chosen charger is lost, and
 * offers a retry. Its text, animation and hidden back button match ChargerSearchResult. The
 * difference is the button: it reads the last authorized device from the shared
 * BTConnectViewModel, calls reconnectAuthorized, then opens ChargerSelectedFragment with that
 * device's name. The reconnect outcome is handled there.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.ui.components.formatHint
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.common.views.Button
import com.sellaza.evboxconnect.presentation.common.lifecycle.peekContent
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectViewModel
import com.sellaza.evboxconnect.presentation.features.btconnect.authorizedDevice
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ChargerSelectedResult : Fragment() {

    /**
     * This is the activity-scoped instance that ChargerSelectedFragment also observes, so the
     * reconnect started here reaches that screen.
     */
    private val btConnectViewModel: BTConnectViewModel by sharedViewModel()

    private fun showNotFound() {
        requireView().findViewById<TextView>(R.id.connect_flow_title).setText(
            Sydalio
                .getString(R.string.bluetooth_failure_not_found_title, "")
        )
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).setText(
            Sydalio
                .getString(R.string.bluetooth_failure_not_found_button, "").toUpperCase()
        )
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).setOnClickListener {
            // The device is read through peekContent. The name uses alias first and falls back to
            // name. With no stored device it is null, and ChargerSelectedFragment then shows an
            // empty name in its title.
            val authorized = btConnectViewModel.authorizedDevice.value?.peekContent()
            val deviceSelectedArgs =
                DeviceSelectedViewModel(authorized?.evbDevice?.alias ?: authorized?.evbDevice?.name)

            // Reconnect starts before navigating. ChargerSelectedFragment then picks up the
            // outcome through authorizationResult and failureLiveData.
            btConnectViewModel.reconnectAuthorized()

            findNavController().navigate(
                ChargerSelectedResultDirections.actionToChargerSelectedFragment(
                    deviceSelectedArgs
                )
            )
        }

        requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
            .startInfiniteAnimation(R.raw.btred)

        requireView().findViewById<TextView>(R.id.connection_flow_hint).setText(
            Sydalio.getString(R.string.bluetooth_failure_not_found_hint, "")
                .formatHint()
        )
        requireView().findViewById<TextView>(R.id.connection_flow_hint).isSelected = true

        // The back button is hidden but keeps its space, and it is unclickable, so the retry
        // button is the only control on this screen.
        requireView().findViewById<Button>(R.id.connect_flow_back_button).visibility =
            View.INVISIBLE
        requireView().findViewById<Button>(R.id.connect_flow_back_button).isClickable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_basic_connect_flow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showNotFound()
    }
}
