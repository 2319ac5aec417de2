/*
 * Shown when a satellite scan finds nothing. It fills the shared connect-flow layout with an error
 * title, an error hint and an error animation. It offers one upper-cased button that leads back to
 * the search screen. It is a plain Fragment with no view model, so all its work happens in
 * setupViews once the view exists.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.common.views.Button
import com.sellaza.evboxconnect.text.navigation.navigateSafely
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.ui.components.formatHint

class SatelliteSearchFailFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.layout_basic_connect_flow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    private fun setupViews() {
        Sydalio.setText(
            requireView().findViewById<TextView>(R.id.connect_flow_title),
            Sydalio.getString(R.string.satellite_failure_not_found_title, "")
        )

        // toUpperCase() without arguments uses the device's default locale for the button label.
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).setText(
            Sydalio.getString(R.string.satellite_failure_not_found_button, "").toUpperCase())
        // The button returns to SearchSatellitesFragment, whose onCreate starts a new scan.
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).setOnClickListener {
            navigateSafely(
                R.id.satelliteSearchFailFragment,
                SatelliteSearchFailFragmentDirections.toSearchSatellites()
            )
        }

        requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
            .startInfiniteAnimation(R.raw.rf_error)

        Sydalio.setText(
            requireView().findViewById<TextView>(R.id.connection_flow_hint),
            Sydalio.getString(R.string.satellite_failure_not_found_hint, "").formatHint()
        )
        // Marks the hint as selected, which a TextView needs before a marquee ellipsize will
        // scroll.
        requireView().findViewById<TextView>(R.id.connection_flow_hint).isSelected = true

        // INVISIBLE keeps the back button's space in the layout, unlike GONE, and the next line
        // also stops it from taking clicks.
        requireView().findViewById<Button>(R.id.connect_flow_back_button).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.connect_flow_back_button).isClickable = false
    }

}
