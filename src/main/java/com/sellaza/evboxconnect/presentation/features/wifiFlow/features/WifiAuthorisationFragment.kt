/*
 * Fills the shared input layout with the network password texts and hands the typed text to the
 * WifiViewModel owned by the parent activity. Control runs from the button's click to setPassword,
 * then back through the passwordSet LiveData to onPasswordSet, which alone decides whether to move
 * on.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.wifiFlow.WifiViewModel
import com.sellaza.evboxconnect.ui.components.HintFormatter
import com.sellaza.evboxconnect.util.once.ConsumableValue
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Takes the password of the selected network; once the view model holds it, the connecting
 * screen opens.
 */
class WifiAuthorisationFragment : BaseFragment() {

    // The view model is shared with the parent activity
    private val sharedViewModel: WifiViewModel by sharedViewModel(from = {
        checkNotNull(activity) { "Parent activity should not be null" }
    })

    /**
     * Reuses the basic input layout, which is why the views below are found by securitycode_ ids.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.layout_basic_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Sydalio.setText(
            view.findViewById<TextView>(R.id.securitycode_title),
            Sydalio.getString(R.string.network_authorization_title, "")
        )
        val input = view.findViewById<EditText>(R.id.securitycode_input).apply {
            hint = Sydalio.getString(R.string.network_authorization_placeholder, "")
        }
        view.findViewById<TextView>(R.id.securitycode_hint).apply {
            Sydalio.setText(this, HintFormatter.formatHint(Sydalio.getString(R.string.network_authorization_hint, "")))
            // A TextView only scrolls a marquee while it is selected.
            isSelected = true
        }
        view.findViewById<ActionButton>(R.id.security_button).apply {
            setText(Sydalio.getString(R.string.network_authorization_button, ""))
            // The text is read when the button is clicked, not when the listener is set, so the
            // latest input is sent. An empty field sends an empty string.
            setOnClickListener { sharedViewModel.setPassword(input.text.toString()) }
        }
        // The click itself never navigates. Moving on waits for the view model to report through
        // passwordSet.
        observe(sharedViewModel.passwordSet, ::onPasswordSet)
    }

    private fun onPasswordSet(event: ConsumableValue<Boolean>?) {
        // A null event, or any take() result other than true, keeps this screen as it is.
        if (event?.take() == true) {
            findNavController().navigate(WifiAuthorisationFragmentDirections.toWifiAuthorizationConnecting())
        }
    }
}
