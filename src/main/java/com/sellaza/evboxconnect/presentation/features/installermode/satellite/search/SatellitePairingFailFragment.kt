/*
 * Shows the satellite pairing failure screen with a looping error animation, a scrolling hint and
 * a single retry button. The retry button asks the satellite view model shared across the
 * satellite navigation graph to retry pairing and then navigates back to the pairing screen. The
 * on-screen back button is hidden and disabled, so retry is the only action the layout offers.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite.search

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
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.text.navigation.navigateSafely
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.common.views.Button
import com.sellaza.evboxconnect.presentation.features.installermode.satellite.SatelliteViewModel
import com.sellaza.evboxconnect.ui.components.formatHint
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SatellitePairingFailFragment : Fragment() {
    /**
     * Scoped to the satellite_navigation graph so retryPairing acts on the same view model
     * instance the pairing screen uses.
     */
    private val satelliteViewModel: SatelliteViewModel by sharedViewModel(from = { findNavController().getViewModelStoreOwner(R.id.satellite_navigation) })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_basic_connect_flow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContent()
    }

    private fun setupContent() {
        Sydalio.setText(requireView().findViewById<TextView>(R.id.connect_flow_title), Sydalio.getString(R.string.satellite_pairing_failure_title, ""))
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).setText(Sydalio.getString(R.string.satellite_pairing_failure_title_button, "").toUpperCase())
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).setOnClickListener {
            // The retry starts before navigating, so the pairing screen finds the shared view
            // model already retrying when it attaches.
            satelliteViewModel.retryPairing()
            val action = SatellitePairingFailFragmentDirections.toSatellitePairing()
            // The current destination id is passed alongside the generated direction to
            // toSatellitePairing.
            navigateSafely(R.id.satellitePairingFailFragment, action)
        }
        requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation).startInfiniteAnimation(R.raw.rf_error)
        Sydalio.setText(requireView().findViewById<TextView>(R.id.connection_flow_hint), Sydalio.getString(R.string.satellite_failure_not_found_hint, "").formatHint())
        // A TextView only runs a marquee while selected, so this starts the hint scrolling if it
        // is longer than its width.
        requireView().findViewById<TextView>(R.id.connection_flow_hint).isSelected = true
        // INVISIBLE keeps the button's space in the layout, and turning clickable off stops it
        // from reacting to taps.
        requireView().findViewById<Button>(R.id.connect_flow_back_button).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.connect_flow_back_button).isClickable = false
    }

}
