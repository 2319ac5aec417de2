/*
 * Shows the outcome screen of the Wi-Fi connection flow. It picks the title, button label, button
 * action, animation and hint from the connectionResult navigation argument. onCreateView inflates
 * the shared connect-flow layout, and onViewCreated then fills it through prepareViews, which has
 * to run after the view exists because every lookup goes through requireView(). Success ends the
 * hosting activity, while both failure results take the user back to the previous destination so
 * they can try again. After the per-result setup, the back button is hidden and disabled whatever
 * the result.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.airbnb.lottie.LottieAnimationView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.common.views.Button
import com.sellaza.evboxconnect.ui.components.HintFormatter
import java.util.Locale

class WifiResultFragment : Fragment() {
    /**
     * Navigation arguments are read lazily on first access; connectionResult selects the branch in
     * prepareViews.
     */
    private val args by navArgs<WifiResultFragmentArgs>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.layout_basic_connect_flow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each view is looked up again with findViewById on every use instead of being cached. Button
     * labels are upper-cased with the device's default locale, so the casing rules follow the
     * user's language.
     */
    private fun prepareViews() {
        when(args.connectionResult) {
            WifiConnectionResult.SUCCESS -> {
                requireView().findViewById<TextView>(R.id.connect_flow_title)
                    .text = Sydalio.getString(R.string.network_success_title, "")
                requireView().findViewById<ActionButton>(R.id.connect_flow_button).setText(
                    Sydalio.getString(R.string.network_success_button, "").uppercase(Locale.getDefault()))
                // On success the primary button finishes the whole hosting activity instead of
                // navigating, which ends the Wi-Fi flow.
                requireView().findViewById<ActionButton>(R.id.connect_flow_button).setOnClickListener {
                    activity?.finish()
                }
                requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
                    .startInfiniteAnimation(R.raw.wifigreen)
                requireView().findViewById<Button>(R.id.connect_flow_back_button)
                    .setOnClickListener {
                        it.findNavController().popBackStack()
                    }
            }
            WifiConnectionResult.INCORRECT_AUTH -> {
                requireView().findViewById<TextView>(R.id.connect_flow_title)
                    .text = Sydalio.getString(R.string.network_failure_password_title, "")
                requireView().findViewById<ActionButton>(R.id.connect_flow_button).setText(
                    Sydalio.getString(R.string.network_failure_password_button, "").uppercase(Locale.getDefault()))
                // A wrong password pops this screen off the back stack, so the user lands on the
                // previous destination.
                requireView().findViewById<ActionButton>(R.id.connect_flow_button).setOnClickListener {
                    it.findNavController().popBackStack()
                }
                requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
                    .startInfiniteAnimation(R.raw.wifired)
                // The wrong-password and general-failure branches share the same hint text. They
                // differ only in title, button label and back-button action.
                requireView().findViewById<TextView>(R.id.connection_flow_hint).isSelected = true
                requireView().findViewById<TextView>(R.id.connection_flow_hint).text = HintFormatter.formatHint(Sydalio.getString(R.string.network_failure_connection_hint, ""))
                requireView().findViewById<Button>(R.id.connect_flow_back_button)
                    .setOnClickListener {
                        // Only this branch uses navigateUp, which follows the navigation graph's
                        // parent. The other two branches use popBackStack.
                        it.findNavController().navigateUp()
                    }
            }
            WifiConnectionResult.FAILURE -> {
                requireView().findViewById<TextView>(R.id.connect_flow_title)
                    .text = Sydalio.getString(R.string.network_failure_connection_title, "")
                requireView().findViewById<ActionButton>(R.id.connect_flow_button).setText(
                    Sydalio.getString(R.string.network_failure_connection_button, "").uppercase(Locale.getDefault()))
                requireView().findViewById<ActionButton>(R.id.connect_flow_button).setOnClickListener {
                    it.findNavController().popBackStack()
                }
                requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
                    .startInfiniteAnimation(R.raw.wifired)
                requireView().findViewById<TextView>(R.id.connection_flow_hint).isSelected = true
                requireView().findViewById<TextView>(R.id.connection_flow_hint).text = HintFormatter.formatHint(Sydalio.getString(R.string.network_failure_connection_hint, ""))
                requireView().findViewById<Button>(R.id.connect_flow_back_button)
                    .setOnClickListener {
                        it.findNavController().popBackStack()
                    }
            }
            else -> {
            }
        }
        // This runs after every branch, including the empty else, so the back button ends up
        // invisible and unclickable for all results. INVISIBLE keeps the button's layout space,
        // unlike GONE.
        requireView().findViewById<Button>(R.id.connect_flow_back_button).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.connect_flow_back_button).isClickable = false
    }
}
