/*
 * Turns the result value in this fragment's navigation arguments into a title, a hint, button
 * labels, a Lottie animation and a navigation target, then writes them into the shared
 * connect-flow layout. renderState runs once from onViewCreated and first fills local variables in
 * one when branch, then applies them to the views. A value left null means the matching view is
 * left as it is. A null destination makes the primary button pop the back stack. A null
 * back-button label keeps the back button hidden and not clickable.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.airbnb.lottie.LottieAnimationView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.ui.components.formatHint
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.common.views.Button
import java.util.Locale

/**
 * A ui fragment that shows different states (success, error) depending on the result passed in
 * its arguments.
 */
class ChargerListResult : Fragment() {

    /**
     * Read lazily from the fragment arguments; renderState is the first place that touches it.
     */
    private val args by navArgs<ChargerListResultArgs>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // ChargerSearchFragment inflates the same layout, so both screens look up the same view
        // ids.
        return inflater.inflate(R.layout.layout_basic_connect_flow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must follow view creation, because renderState finds every widget through requireView,
        // which throws when there is no view.
        renderState()
    }

    private fun renderState() {
        var title: String? = null
        var hint: String? = null
        var buttonText: String? = null
        var backButtonText: String? = null
        var resource: Int? = null
        var buttonDestinationId: Int? = null
        var backButtonDestinationId: Int? = null

        // Localized strings are looked up through Sydalio
        when (args.listResult) {
            ChargerListResultValues.SUCCESS -> {
                // The device name map is read from the SUCCESS enum constant itself, not from
                // args, so the title shows whatever that single shared instance holds at this
                // moment (null by default).
                title = Sydalio.getString(R.string.bluetooth_confirmation_title, "",
                    ChargerListResultValues.SUCCESS.deviceName
                )
                hint = Sydalio.getString(R.string.bluetooth_confirmation_hint, "")
                buttonText =
                    Sydalio.getString(R.string.bluetooth_confirmation_button, "")
                backButtonText =
                    Sydalio.getString(R.string.bluetooth_confirmation_secondary_button, "")
                resource = R.raw.btblue
                // In the branches shown, only SUCCESS and BLUETOOTH_NOT_FOUND_FAILURE set a
                // destination; every other result leaves it null, so the button navigates up.
                buttonDestinationId = R.id.action_chargerListResult_to_securityCodeFragment
            }
            ChargerListResultValues.BLUETOOTH_CONNECTION_FAILURE -> {
                title = Sydalio.getString(R.string.bluetooth_failure_connection_title, "")
                hint = Sydalio.getString(R.string.bluetooth_failure_connection_hint, "")
                buttonText = Sydalio.getString(R.string.bluetooth_failure_connection_button, "")
                resource = R.raw.btred
            }
            // For WRONG_PIN, title and hint stay null, no animation is started, the button keeps
            // its layout text and navigates up, and the back button stays hidden.
            ChargerListResultValues.WRONG_PIN -> {
            }
            ChargerListResultValues.BLUETOOTH_OFF_FAILURE -> {
                title = Sydalio.getString(R.string.bluetooth_failure_off_title, "")
                hint = Sydalio.getString(R.string.bluetooth_failure_off_hint, "")
                buttonText = Sydalio.getString(R.string.bluetooth_failure_off_button, "")
                resource = R.raw.btred
            }
            ChargerListResultValues.BLUETOOTH_NOT_FOUND_FAILURE -> {
                title = Sydalio.getString(R.string.bluetooth_failure_not_found_title, "")
                hint = Sydalio.getString(R.string.bluetooth_failure_not_found_hint, "")
                buttonText = Sydalio.getString(R.string.bluetooth_failure_not_found_button, "")
                resource = R.raw.btred
                buttonDestinationId = R.id.action_chargerListResult_to_chargerSearchFragment
            }
        }

        // Sets the text through Sydalio
        Sydalio.setText(requireView().findViewById<TextView>(R.id.connect_flow_title), title)
        // The label is uppercased with the device's default locale; when no branch set one, the
        // button keeps the text from the layout.
        buttonText?.let {
            requireView().findViewById<ActionButton>(R.id.connect_flow_button)
                .setText(it.uppercase(Locale.getDefault()))
        }
        // The listener captures the destination chosen above. For example,
        // BLUETOOTH_NOT_FOUND_FAILURE navigates to the charger search, while
        // BLUETOOTH_CONNECTION_FAILURE has no destination and calls navigateUp.
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).setOnClickListener {
            if (buttonDestinationId == null) {
                findNavController().navigateUp()
            } else {
                findNavController().navigate(buttonDestinationId)
            }
        }

        // An animation starts only when a branch picked a raw resource: btblue for SUCCESS and
        // btred for the three failure branches that set one.
        resource?.let {
            with(requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)) {
                startInfiniteAnimation(it)
            }
        }

        with(requireView().findViewById<TextView>(R.id.connection_flow_hint)) {
            // formatHint is applied only to a non-null hint. Setting the TextView as selected is
            // what lets a marquee ellipsize scroll, if the layout uses one.
            Sydalio.setText(this, hint?.formatHint())
            isSelected = true
        }

        with(requireView().findViewById<Button>(R.id.connect_flow_back_button)) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the screen's
            // layout is the same whether the button shows or not.
            visibility = View.INVISIBLE
            isClickable = false
            // A back-button label is what reveals and enables the button; among the branches
            // shown, only SUCCESS sets one.
            backButtonText?.let {
                visibility = View.VISIBLE
                setText(it)
                isClickable = true
                setOnClickListener {
                    if (backButtonDestinationId == null) {
                        findNavController().navigateUp()
                    } else {
                        findNavController().navigate(backButtonDestinationId)
                    }
                }
            }
        }
    }
}
