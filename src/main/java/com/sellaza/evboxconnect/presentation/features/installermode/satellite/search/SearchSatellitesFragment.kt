/*
 * Starts a satellite scan through the shared SatelliteViewModel and shows a looping search
 * animation until the scanning LiveData gives a result. The scan starts in onCreate, while the
 * observer and the views are set up in onViewCreated. True moves on to the new-satellite screen,
 * false moves to the search failure screen, and null keeps waiting.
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

class SearchSatellitesFragment : BaseFragment() {

    // Shared by the screens of the satellite navigation graph
    private val satelliteViewModel by viewModel<SatelliteViewModel>(
        from = { findNavController().getViewModelStoreOwner(
            R.id.satellite_navigation
        ) }
    )

    /**
     * The scan starts here and not in onViewCreated, so a view rebuilt for the same fragment
     * instance, such as on return from the back stack, does not start another scan.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        satelliteViewModel.scanSatellites()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.layout_basic_connect_flow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The value of scanning is read as the scan's outcome and passed to handleScanningDone.
        observe(satelliteViewModel.scanning, ::handleScanningDone)

        setupViews()
    }

    /**
     * A null value means no result yet and leaves the screen on the animation; only true or false
     * navigate away.
     */
    private fun handleScanningDone(success: Boolean?) {
        when (success) {
            true -> navigateSafely(
                R.id.searchSatellitesFragment,
                SearchSatellitesFragmentDirections.toNewSatellite()
            )
            false -> navigateSafely(
                R.id.searchSatellitesFragment,
                SearchSatellitesFragmentDirections.toSatelliteSearchFail()
            )
            null -> Unit
        }
    }


    private fun setupViews() {
        Sydalio.setText(
            requireView().findViewById<TextView>(R.id.connect_flow_title),
            Sydalio.getString(R.string.satellite_searching_title, "")
        )

        // No action button is shown during the search, so this screen is left only through
        // handleScanningDone.
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).visibility = View.GONE

        requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
            .startInfiniteAnimation(R.raw.rf_search)
    }

}
