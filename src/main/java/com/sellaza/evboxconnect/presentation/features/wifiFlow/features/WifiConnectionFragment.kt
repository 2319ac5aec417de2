package com.sellaza.evboxconnect.presentation.features.wifiFlow.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.NavDirections
import com.airbnb.lottie.LottieAnimationView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.observeFailure
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.common.views.Button
import com.sellaza.evboxconnect.presentation.features.wifiFlow.WifiViewModel
import com.sellaza.evboxconnect.presentation.features.wifiFlow.WifiViewModel.ConnectionState
import com.sellaza.evboxconnect.text.navigation.SafeNavigateKt
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Connects the charger to the selected network and opens the result screen once the charger
 * reports how the attempt ended. A failure or an unknown end after a password leads to the
 * wrong-password result, which goes back to the password screen.
 */
class WifiConnectionFragment : BaseFragment() {

    // The view model is shared with the parent activity
    private val sharedViewModel: WifiViewModel by sharedViewModel(from = {
        checkNotNull(activity) { "Parent activity should not be null" }
    })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.layout_basic_connect_flow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.connect_flow_title)
            .text = Sydalio.getString(R.string.network_connecting_title, "")
        view.findViewById<ActionButton>(R.id.connect_flow_button).visibility = View.GONE
        view.findViewById<Button>(R.id.connect_flow_back_button).visibility = View.INVISIBLE
        view.findViewById<LottieAnimationView>(R.id.connect_flow_animation)
            .startInfiniteAnimation(R.raw.wifipulse)
        // The state of an earlier attempt is cleared before observing, as observeFailure does.
        sharedViewModel.connectionState.value = null
        observe(sharedViewModel.connectionState, ::onConnectionState)
        observeFailure(sharedViewModel.failureLiveData, ::onFailure)
        sharedViewModel.connectToNetwork()
    }

    private fun onConnectionState(state: ConnectionState?) {
        when (state) {
            ConnectionState.Connected -> showResult(WifiConnectionFragmentDirections.toSuccess())
            ConnectionState.WrongPassword -> showResult(WifiConnectionFragmentDirections.toAuthorizationIncorrect())
            is ConnectionState.Unknown -> onFailure(
                if (state.hasPassword) WifiViewModel.AuthorizedState else WifiViewModel.UnauthorizedState
            )
            // Still connecting, or the state of an earlier attempt cleared: the screen stays.
            else -> {}
        }
    }

    private fun onFailure(failure: Failure?) {
        when (failure) {
            WifiViewModel.AuthorizedState -> showResult(WifiConnectionFragmentDirections.toAuthorizationIncorrect())
            WifiViewModel.UnauthorizedState, BaseViewModel.UnauthorizedFailure ->
                showResult(WifiConnectionFragmentDirections.toFailure())
            // A lost connection shows the activity's dialog; other failures keep this screen.
            else -> {}
        }
    }

    /**
     * A status and a failure may both arrive; only the first one leaves this screen.
     */
    private fun showResult(directions: NavDirections) {
        SafeNavigateKt.safeNavigate(this, R.id.wifiConnectionFragment, directions)
    }
}
