/*
 * Shows the outcome of a Bluetooth search or authorization, chosen by the listResult navigation
 * argument. Each outcome sets a title, a button label, a looping animation, a hint and a button
 * action. Not-found and wrong-PIN go back up the stack. Success goes to the cached charger
 * selection and then opens charger detail, and it also sends Back to that selection. An unknown
 * value leaves the title and hint empty and skips the button text and animation. The back button
 * is always hidden and cannot be clicked.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.ui.components.formatHint
import kotlinx.android.synthetic.main.layout_basic_connect_flow.*

class SecurityCodeResult : Fragment() {
    // navArgs reads this lazily from the fragment's arguments the first time showResult touches
    // it.
    private val args: ChargerListResultArgs by navArgs()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_basic_connect_flow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showResult()
    }

    private fun showResult() {
        // These have no initial values, so every branch of the when below has to assign all four
        // before they are used.
        val title: String?
        val button: String?
        val animation: Int?
        val hint: String?
        when (args.listResult) {
            ChargerListResultValues.BLUETOOTH_NOT_FOUND_FAILURE -> {
                title = Sydalio.getString(R.string.bluetooth_failure_not_found_title, "")
                button = Sydalio.getString(R.string.bluetooth_failure_not_found_button, "")
                animation = R.raw.btred
                hint = Sydalio.getString(R.string.bluetooth_failure_not_found_hint, "")
                // navigateUp returns to the previous destination so the user can try again.
                connect_flow_button.setOnClickListener {
                    findNavController().navigateUp()
                }
            }

            ChargerListResultValues.WRONG_PIN -> {
                title = Sydalio.getString(R.string.bluetooth_failure_wrong_code_title, "")
                button = Sydalio.getString(R.string.bluetooth_failure_wrong_code_button, "")
                animation = R.raw.btred
                hint = Sydalio.getString(R.string.bluetooth_failure_wrong_code_hint, "")
                connect_flow_button.setOnClickListener {
                    findNavController().navigateUp()
                }
            }

            ChargerListResultValues.SUCCESS -> {
                title = Sydalio.getString(R.string.bluetooth_success_title, "")
                button = Sydalio.getString(R.string.bluetooth_success_button, "")
                animation = R.raw.btgreen
                hint = Sydalio.getString(R.string.bluetooth_failure_not_found_hint, "")
                connect_flow_button.setOnClickListener {
                    // Two steps in a row: the selection destination is reached first, and then the
                    // detail activity is started from there.
                    findNavController().navigate(SecurityCodeResultDirections.actionSecurityCodeResultToSelectCachedChargerFragment())
                    findNavController().navigate(R.id.chargerDetailActivity)
                }
                // Only the success outcome overrides Back; on the failure screens Back keeps its
                // default behavior. Tying the callback to viewLifecycleOwner removes it when this
                // view is destroyed.
                requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
                    findNavController().navigate(SecurityCodeResultDirections.actionSecurityCodeResultToSelectCachedChargerFragment())
                }
                // The success screen shows no hint
                connection_flow_hint.isVisible = false
            }

            else -> {
                // Reached for any listResult value besides the three handled above.
                title = null
                button = null
                animation = null
                hint = null
            }
        }
        connect_flow_title.text = title
        // A null label skips setText, so the layout's own text stays. toUpperCase uses the
        // device's default locale.
        if (button != null) {
            connect_flow_button.setText(button.toUpperCase())
        }
        if (animation != null) {
            // Without an animation id the animation view is left untouched.
            connect_flow_animation.startInfiniteAnimation(animation)
        }
        // A null hint clears the text through the safe call instead of formatting it.
        connection_flow_hint.text = hint?.formatHint()
        connection_flow_hint.isSelected = true
        // isInvisible keeps the button's space in the layout, so the title does not move.
        connect_flow_back_button.isInvisible = true
        connect_flow_back_button.isClickable = false
    }
}
