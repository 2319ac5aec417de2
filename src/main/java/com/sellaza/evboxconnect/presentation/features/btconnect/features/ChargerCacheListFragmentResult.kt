/*
 * Shows a Bluetooth-off failure screen in the shared basic connect-flow layout. After inflation,
 * onViewCreated runs configureBluetoothOffView, which fills in the title and hint, starts the
 * looping animation, and sets the action button to navigate back up. It also hides the back
 * button, so the action button is the only way out besides system navigation.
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
import java.util.Locale

class ChargerCacheListFragmentResult : Fragment() {

    private fun configureBluetoothOffView(view: View) {
        initTitle(view)
        initButton(view)
        initAnimation()
        initHint(view)
        initBackButton(view)
    }

    private fun initTitle(view: View) {
        Sydalio.setText(
            view.findViewById<TextView>(R.id.connect_flow_title),
            Sydalio.getString(R.string.bluetooth_failure_off_title, "")
        )
    }

    private fun initButton(view: View) {
        view.findViewById<ActionButton>(R.id.connect_flow_button).run {
            setText(Sydalio.getString(R.string.bluetooth_failure_off_button, "").uppercase(Locale.getDefault()))
            // Pops this failure screen and returns to whichever destination opened it.
            setOnClickListener { this@ChargerCacheListFragmentResult.findNavController().navigateUp() }
        }
    }

    private fun initAnimation() {
        // Uses the fragment's own view rather than a parameter; the fragment's view is already set
        // when onViewCreated runs, so the null branch does nothing here.
        view?.run {
            findViewById<LottieAnimationView>(R.id.connect_flow_animation).startInfiniteAnimation(R.raw.btred)
        }
    }

    private fun initHint(view: View) {
        val hintView = view.findViewById<TextView>(R.id.connection_flow_hint)
        Sydalio.setText(
            hintView,
            formatHint(Sydalio.getString(R.string.bluetooth_failure_off_hint, ""))
        )
        hintView.isSelected = true
    }

    private fun initBackButton(view: View) {
        view.findViewById<Button>(R.id.connect_flow_back_button).run {
            // INVISIBLE still keeps the button's space in the layout, unlike GONE, and turning off
            // clicks keeps the hidden view from reacting.
            visibility = View.INVISIBLE
            isClickable = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.layout_basic_connect_flow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureBluetoothOffView(view)
    }
}
