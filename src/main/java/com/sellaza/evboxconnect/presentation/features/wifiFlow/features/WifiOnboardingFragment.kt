/*
 * Shows the current Wi-Fi connection state from the activity-shared WifiViewModel and lets the
 * user either search for a network or clear the stored Wi-Fi. onCreate asks the view model for the
 * status, and onViewCreated observes networkStatus. Each update switches the layout between a
 * no-connection state and a connected state with SSID, animation and remove button. In both states
 * the main button navigates to the search screen; only its label changes.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconfiguration.domain.models.EVBNetworkStatus
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.setDrawableLeft
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.ui.components.ConnectivityIconMapper
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.common.views.Button
import com.sellaza.evboxconnect.presentation.features.wifiFlow.WifiViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class WifiOnboardingFragment : BaseFragment() {

    // The view model is shared with the parent activity
    private val sharedViewModel: WifiViewModel by sharedViewModel(from = {
        checkNotNull(activity) { "Parent activity should not be null" }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched in onCreate rather than onViewCreated, so it runs once per fragment instance and
        // not each time the view is recreated.
        sharedViewModel.fetchWifiStatus()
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
        observe(sharedViewModel.networkStatus, ::onWifiStatusData)
        setupViews()
    }

    private fun setupViews() {
        // The hint is hidden here unconditionally, and the status handler never shows it again.
        requireView().findViewById<TextView>(R.id.connection_flow_hint)
            .visibility = View.GONE
        Sydalio.setText(
            requireView().findViewById<TextView>(R.id.connect_flow_title),
            Sydalio.getString(R.string.wifi_onboarding_title, "")
        )
        Sydalio.setText(
            requireView().findViewById<TextView>(R.id.body_text),
            Sydalio.getString(R.string.wifi_onboarding_body, "")
        )
        requireView().findViewById<Button>(R.id.connect_flow_back_button).apply {

            setText(Sydalio.getString(R.string.wifi_onboarding_remove, ""))
            setIcon(null)
            // This handler changes no views itself; the screen changes only when a new status
            // arrives through the observer.
            setOnClickListener {
                sharedViewModel.clearWifi()
            }
        }

        requireView().findViewById<ActionButton>(R.id.connect_flow_button)
            .setOnClickListener {
                // The same navigation runs in both states; onWifiStatusData only switches the
                // label between connect and change.
                findNavController().navigate(WifiOnboardingFragmentDirections.toWifiSearch())
            }

        requireView().findViewById<TextView>(R.id.subtitle_text).apply {
            // The padding separates the subtitle text from the signal icon that onWifiStatusData
            // sets as its left drawable.
            compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.spacing_200)
        }
    }

    /**
     * A null status is treated as no connection, because ssid then becomes null.
     */
    private fun onWifiStatusData(status: EVBNetworkStatus?) {
        val ssid = status?.ssid

        // The subtitle row is shown on every status update, whichever branch follows.
        requireView().findViewById<LinearLayout>(R.id.subtitle_layout)
            .visibility = View.VISIBLE

        // The value handed to the icon mapper is Int.MIN_VALUE for a null or blank SSID, and the
        // reported signal otherwise. For example, status null gives ssid null, so the first branch
        // runs and MIN_VALUE is used.
        val rssi = if (ssid.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.body_text)
                .visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.connect_flow_back_button)
                .visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
                .visibility = View.GONE

            Sydalio.setText(
                requireView().findViewById<TextView>(R.id.subtitle_text),
                Sydalio.getString(R.string.wifi_onboarding_no_connection, "")
            )
            requireView().findViewById<ActionButton>(R.id.connect_flow_button)
                .setText(Sydalio.getString(R.string.wifi_onboarding_connect, ""))
            // The value passed to getWifiIcon for the no-connection state.
            Int.MIN_VALUE
        } else {
            requireView().findViewById<TextView>(R.id.body_text)
                .visibility = View.GONE
            requireView().findViewById<Button>(R.id.connect_flow_back_button)
                .visibility = View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
                .visibility = View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
                .startInfiniteAnimation(R.raw.wifigreen)
            Sydalio.setText(requireView().findViewById<TextView>(R.id.subtitle_text), ssid)
            // A connected status without an rssi falls back to 0; for example, ssid "Home" with
            // rssi null passes 0 to the mapper.
            val signal = status?.rssi ?: 0
            requireView().findViewById<ActionButton>(R.id.connect_flow_button)
                .setText(Sydalio.getString(R.string.wifi_onboarding_change, ""))
            signal
        }

        // Set after both branches, so the icon is refreshed on every status update.
        with(requireView().findViewById<TextView>(R.id.subtitle_text)) {
            setDrawableLeft(ConnectivityIconMapper.getWifiIcon(rssi))
        }
    }
}
