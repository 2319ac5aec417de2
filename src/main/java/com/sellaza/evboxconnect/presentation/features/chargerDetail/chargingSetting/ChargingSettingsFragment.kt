/*
 * A charger screen where the user chooses how charging starts: either with a charging card, or by
 * auto start with a card. All state lives in a ChargerDetailViewModel shared through Koin, so a
 * card picked on the select-card screen shows up here. onViewCreated fills in the texts and fixed
 * click handlers, then observes the view model. The card id picks which option is highlighted,
 * usesBackend decides what tapping auto start does, and the card alias appears under it. Save
 * calls setAutoStart, and a back-navigation event from the view model pops the screen once.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.chargingSetting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.ui.components.DialogFactory
import com.sellaza.evboxconnect.ui.components.DialogPresenter
import com.sellaza.evboxconnect.util.once.ConsumableValue
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Locale

class ChargingSettingsFragment : BaseFragment() {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so the fragments under it share one
     * instance.
     */
    private val sharedViewModel by sharedViewModel<ChargerDetailViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_charging_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both helpers call requireView, so they must run here, once the view exists, rather than
        // in onCreateView.
        bindTexts()
        bindClickListeners()

        val viewModel = sharedViewModel

        observe(viewModel.aliasFallbackLive) { result -> Sydalio.setText(requireView().findViewById<TextView>(R.id.name), result) }
        observe(viewModel.autoStartCardIdLive) { whiteList -> onChargingSelection(whiteList) }
        observe(viewModel.usesBackend) { usesBackend -> onUsesBackend(usesBackend) }
        observe(viewModel.autoStartCardAlias) { label -> onSelectedCardNameChange(label) }

        // Navigate back once, then stop observing and clear the event
        viewModel.backNavigationLive.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(state: Boolean?) {
                state?.let {
                    // The observer removes itself and resets the value to null so the same event
                    // cannot navigate again; the null it just wrote is skipped by the let.
                    viewModel.backNavigationLive.removeObserver(this)
                    viewModel.backNavigationLive.value = null
                    findNavController().navigateUp()
                }
            }
        })
    }

    private fun onUsesBackend(usesBackend: Boolean?) {
        // While the value is null no click handler is set, so tapping auto start does nothing.
        if (usesBackend != null) {
            if (usesBackend) {
                requireView().findViewById<ConstraintLayout>(R.id.auto_start_container).setOnClickListener {
                    // With a backend, auto start needs a real card: having none shows a dialog,
                    // otherwise the card picker opens.
                    if (sharedViewModel.isEmpty) {
                        DialogPresenter(requireContext())
                            .showDialog(ConsumableValue(DialogFactory.noCardDialog()))
                    } else {
                        findNavController().navigate(ChargingSettingsFragmentDirections.actionChargingSettingsFragmentToSelectCardFragment())
                    }
                }
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.auto_start_container).setOnClickListener {
                    // Without a backend, auto start selects the dummy card id instead of a real
                    // card.
                    sharedViewModel.selectCard(EVBCard.DUMMY_CARD_ID)
                }
            }
        }
    }

    private fun onChargingSelection(whiteList: String?) {
        // Without a new value, fall back to the saved one
        (whiteList ?: sharedViewModel.selectedCardId.value)?.let { list ->
            requireView().findViewById<ConstraintLayout>(R.id.auto_start_container).isSelected = list.isNotBlank()
            requireView().findViewById<TextView>(R.id.using_charging_card).isSelected = list.isBlank()
        }
    }

    private fun onSelectedCardNameChange(label: String?) {
        // A null or blank alias hides the row instead of showing empty text.
        if (label.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.selected_card).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.selected_card).visibility = View.VISIBLE
            Sydalio.setText(requireView().findViewById<TextView>(R.id.selected_card), label)
        }
    }

    private fun bindClickListeners() {

        requireView().findViewById<TextView>(R.id.using_charging_card).setOnClickListener { view ->
            if (!view.isSelected) {
                // The click acts only when this option is not already highlighted. The empty id is
                // the value that onChargingSelection treats as charging-card mode.
                sharedViewModel.selectCard(cardId = "")
            }
        }

        // Nothing is saved while autoStartCardIdLive holds null.
        requireView().findViewById<ActionButton>(R.id.save).setOnClickListener { _ ->
            val result = sharedViewModel.autoStartCardIdLive.value
            // setAutoStart takes no argument, so the choice must already be in the view model
            // through selectCard. Blank and non-blank ids both reach the same call.
            result?.let {
                if (it.isBlank()) {
                    sharedViewModel.setAutoStart()
                } else {
                    sharedViewModel.setAutoStart()
                }
            }
        }
    }

    private fun bindTexts() {
        Sydalio.setText(requireView().findViewById<TextView>(R.id.title), Sydalio.getString(R.string.charging_settings_title, ""))
        // The save label is upper-cased with the device's default locale.
        requireView().findViewById<ActionButton>(R.id.save).setText(Sydalio.getString(R.string.charging_settings_save_button, "").uppercase(Locale.getDefault()))
        Sydalio.setText(requireView().findViewById<TextView>(R.id.using_charging_card), Sydalio.getString(R.string.charging_settings_using_charging_card, ""))
        Sydalio.setText(requireView().findViewById<TextView>(R.id.auto_start), Sydalio.getString(R.string.charging_settings_auto_start, ""))
        // Save is enabled from the start, whatever the current selection.
        requireView().findViewById<ActionButton>(R.id.save).setButtonEnabled(true)
    }
}
