/*
 * Shows a searching animation while the activity-shared WifiViewModel scans for networks, and
 * moves to the network list once the scan reports success. onViewCreated first sets the searching
 * state on the shared connect-flow layout. It then subscribes to scanResult and only then starts
 * the scan, so the result reaches a live observer. A failed scan leaves the searching screen in
 * place.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.wifiFlow.WifiViewModel
import com.sellaza.evboxconnect.presentation.common.lifecycle.Event
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class WifiSearchFragment : BaseFragment() {

    /**
     * Koin obtains this from the activity, so this fragment and other fragments in the same
     * activity share one WifiViewModel instance.
     */
    private val sharedViewModel by sharedViewModel<WifiViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.layout_basic_connect_flow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showSearching()
        observe(sharedViewModel.scanResult, ::handleWifiScanDone)
        sharedViewModel.scanNetworks()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showSearching() {
        requireView().findViewById<TextView>(R.id.connect_flow_title)
            .text = Sydalio.getString(R.string.network_searching_title, "")
        // GONE, unlike INVISIBLE, removes the button's space, leaving only the title and animation
        // visible.
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).visibility = View.GONE
        requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
            .startInfiniteAnimation(R.raw.wifipulse)
    }

    private fun handleWifiScanDone(event: Event<Boolean>?) {
        // Returns when the event is null or take() yields null, so only a non-null true navigates;
        // false keeps the searching screen showing.
        val result = event?.take() ?: return
        if (result) {
            findNavController().navigate(R.id.action_wifiSearchFragment_to_wifiListFragment)
        }
    }
}
