/*
 * Shows the opening screen of the Bluetooth connect flow: a title, a button and a looping
 * animation. Tapping the button only asks the shared view model to request pairing. The view
 * model's startPairingRequest LiveData then delivers an Event, and this fragment reacts to it by
 * navigating to the search-charger screen. Keeping navigation behind that observed event means a
 * tap alone never navigates.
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
import com.sellaza.evboxconnect.presentation.common.lifecycle.Event
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectViewModel
import com.sellaza.evboxconnect.presentation.features.btconnect.startPairingRequest
import com.sellaza.evboxconnect.text.navigation.navigateSafely
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class StartConfigurationFragment: Fragment() {

    /**
     * Shared with the host activity, so the startPairingRequest emission that drives navigation
     * comes from the same instance other fragments in this flow use.
     */
    private val btConnectViewModel by sharedViewModel<BTConnectViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.layout_basic_connect_flow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        // Navigation waits for the view model's startPairingRequest event, which the button
        // requests.
        observe(btConnectViewModel.startPairingRequest, ::handleStartPairingClicked)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * requireView throws if no view exists yet, so this must run from onViewCreated or later,
     * never from onCreate.
     */
    private fun setupViews() {
        Sydalio.setText(
            requireView().findViewById<TextView>(R.id.connect_flow_title),
            Sydalio.getString(R.string.start_pairing_title, "")
        )

        requireView().findViewById<ActionButton>(R.id.connect_flow_button).apply {
            setText(Sydalio.getString(R.string.start_pairing_button, "").toUpperCase())
            // The click only notifies the view model; the actual move happens later in
            // handleStartPairingClicked once the event arrives.
            setOnClickListener { btConnectViewModel.requestStartPairing() }
        }

        requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
            .startInfiniteAnimation(R.raw.sellaza)
    }

    /**
     * Navigation runs only when both the event and its take() result are non-null; the Boolean
     * payload itself is never checked, so a false value navigates just like true.
     */
    private fun handleStartPairingClicked(event: Event<Boolean>?) {
        event
            ?.take()
            ?.let {
                val action = StartConfigurationFragmentDirections.actionStartConfigurationFragmentToSearchChargerFragment()
                // The current destination id is passed alongside the action so the navigation
                // helper knows which screen the move starts from.
                navigateSafely(R.id.startConfigurationFragment, action)
        }
    }
}
