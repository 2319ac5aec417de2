/*
 * Shows a fixed Bluetooth "not found" screen on the shared connect-flow layout: onCreateView
 * inflates the layout, then onViewCreated fills the title, button, animation and hint through
 * showNotFound. Its only action is the button, which pops back one step in the navigation graph.
 * The layout's back button is hidden and made unclickable, so that button is the one way out.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features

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
import com.sellaza.evboxconnect.ui.components.formatHint
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.common.views.Button

class ChargerSearchResult : Fragment() {

    /**
     * Every lookup goes through requireView(), so this must run only after onCreateView has
     * returned a view, which is why it is called from onViewCreated.
     */
    private fun showNotFound() {
        requireView().findViewById<TextView>(R.id.connect_flow_title).setText(
            Sydalio.getString(R.string.bluetooth_failure_not_found_title, "")
        )
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).setText(
            Sydalio
                .getString(R.string.bluetooth_failure_not_found_button, "").toUpperCase()
        )
        // Pops one destination off the back stack; nothing is retried from this screen.
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).setOnClickListener {
            findNavController().navigateUp()
        }

        requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)
            .startInfiniteAnimation(R.raw.btred)

        requireView().findViewById<TextView>(R.id.connection_flow_hint).setText(
            Sydalio.getString(R.string.bluetooth_failure_not_found_hint, "")
                .formatHint()
        )
        requireView().findViewById<TextView>(R.id.connection_flow_hint).isSelected = true

        // INVISIBLE keeps the button's space in the layout, unlike GONE, so the other views keep
        // their positions. Clickable is also cleared so that it cannot take taps.
        requireView().findViewById<Button>(R.id.connect_flow_back_button).visibility =
            View.INVISIBLE
        requireView().findViewById<Button>(R.id.connect_flow_back_button).isClickable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_basic_connect_flow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showNotFound()
    }
}
