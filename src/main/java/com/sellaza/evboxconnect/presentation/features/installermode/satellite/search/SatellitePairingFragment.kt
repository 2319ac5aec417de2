/*
 * Shows a looping search animation while the shared SatelliteViewModel pairs a satellite, then
 * leaves according to the result. onViewCreated subscribes to pairingSucceeded and then fills the
 * common connect-flow layout. That means a title, a hidden action button and the animation. A true
 * result leads to the satellite list, false leads to the pairing failure screen, and null keeps
 * this screen.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.installermode.satellite.SatelliteViewModel
import com.sellaza.evboxconnect.text.navigation.navigateSafely
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Shows a searching animation and leaves once satelliteViewModel.pairingSucceeded emits true or
 * false.
 */
class SatellitePairingFragment : BaseFragment() {

    // Shared by the screens of the satellite navigation graph
    private val satelliteViewModel by viewModel<SatelliteViewModel>(from = {
        findNavController().getViewModelStoreOwner(R.id.satellite_navigation)
    })

    /**
     * This layout is also used by the search screens; setupViews finds the title, button and
     * animation in it by id.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.layout_basic_connect_flow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every value emitted on pairingSucceeded is routed to onPairingDone.
        observe(satelliteViewModel.pairingSucceeded, ::onPairingDone)

        // setupViews uses requireView(), which works only once onCreateView has returned a view,
        // so it is called from here.
        setupViews()
    }

    /**
     * The parameter is nullable because the LiveData can hold no result; null is ignored and is
     * not treated as a failure.
     */
    private fun onPairingDone(success: Boolean?) {
        when (success) {
            // Both branches pass this screen's destination id together with the action that leaves
            // it.
            true -> navigateSafely(
                R.id.satellitePairingFragment,
                R.id.action_satellitePairingFragment_to_satelliteListFragment
            )
            false -> navigateSafely(
                R.id.satellitePairingFragment,
                R.id.action_satellitePairingFragment_to_satellitePairingFailFragment
            )
            null -> Unit
        }
    }


    private fun setupViews() {
        Sydalio.setText(
            requireView().findViewById<TextView>(R.id.connect_flow_title),
            Sydalio.getString(R.string.satellite_pairing_title, "")
        )

        // No button is offered during pairing, so the only way onward is a value arriving in
        // onPairingDone.
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).visibility = View.GONE

        requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
            .startInfiniteAnimation(R.raw.rf_search)
    }

}
