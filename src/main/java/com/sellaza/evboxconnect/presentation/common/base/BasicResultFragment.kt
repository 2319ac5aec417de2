/*
 * Shows a result screen whose title, main button, Lottie animation, hint and back button are set
 * from a BasicResultViewModel passed in the fragment arguments. bindViews reads the arguments,
 * fills the views, and wires both buttons to finish the activity, navigate to an action id, or
 * navigate up. With no arguments every field reads as null, so the animation and hint are left
 * untouched and the back button is hidden.
 */
package com.sellaza.evboxconnect.presentation.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.airbnb.lottie.LottieAnimationView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.common.views.Button
import com.sellaza.evboxconnect.ui.components.HintFormatter

class BasicResultFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.layout_basic_connect_flow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindViews relies on requireView, so it can run only after onCreateView has returned a
        // view.
        bindViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindViews() {

        val viewModel: BasicResultViewModel? =
            arguments?.let { BasicResultFragmentArgs.fromBundle(it).viewModel }

        requireView().findViewById<TextView>(R.id.connect_flow_title)?.also {
            Sydalio.setText(it, viewModel?.title)
        }

        requireView().findViewById<ActionButton>(R.id.connect_flow_button)?.apply {
            // The button text is upper-cased using the default locale.
            setText(viewModel?.btnText?.toUpperCase() ?: "")
            setOnClickListener { clickedView ->
                if (viewModel?.btnFinishesActivity == true) {
                    activity?.finish()
                } else {
                    // also returns the non-null id, so the navigateUp branch runs only when
                    // navigationActionId is null.
                    viewModel?.navigationActionId?.also {
                        Navigation.findNavController(clickedView)
                            .navigate(it)
                    } ?: kotlin.run {
                        Navigation.findNavController(clickedView).navigateUp()
                    }
                }
            }
        }

        viewModel?.lottieRes?.also {
            requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)!!
                .startInfiniteAnimation(it)
        }

        viewModel?.hint?.also {
            requireView().findViewById<TextView>(R.id.connection_flow_hint)!!.also { tv ->
                Sydalio.setText(tv, HintFormatter.formatHint(it))
            }.apply {
                isSelected = true
            }
        }

        // A null or empty backBtnText hides the back button and makes it unclickable. Otherwise
        // the button is shown, made clickable and given that text.
        if (viewModel?.backBtnText.isNullOrEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.connect_flow_back_button).apply {
                visibility = View.INVISIBLE
                isClickable = false
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.connect_flow_back_button).apply {
                visibility = View.VISIBLE
                isClickable = true
            }
            viewModel?.backBtnText?.also {
                requireView().findViewById<Button>(R.id.connect_flow_back_button).setText(it)
            }
        }

        // The listener is attached even when the back button is hidden. It navigates to
        // backNavigationActionId when that is set, and otherwise navigates up.
        requireView().findViewById<Button>(R.id.connect_flow_back_button).setOnClickListener {
            viewModel?.backNavigationActionId?.also {
                NavHostFragment.findNavController(this)
                    .navigate(it)
            } ?: kotlin.run {
                NavHostFragment.findNavController(this).navigateUp()
            }
        }
    }
}
