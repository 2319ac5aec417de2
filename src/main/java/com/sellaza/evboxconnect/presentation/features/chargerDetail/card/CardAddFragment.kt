/*
 * Lets the user enter a card code and asks the shared ChargerDetailViewModel to add it to the
 * device, then navigates back once the view model reports success. It reuses the alias-change
 * layout, hiding the name field and limiting the alias field to uppercase alphanumeric text of at
 * most the configured length. The save button is enabled only while the text is non-empty and
 * within that length. An Unspecified failure from the view model shows a duplicate-card snackbar.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.card

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.views.CounterEditText
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.liveData.observeFailure
import com.sellaza.evboxconnect.liveData.showSnackbar
import com.sellaza.evboxconnect.ui.components.HintFormatter.formatHint
import kotlinx.android.synthetic.main.fragment_change_alias.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CardAddFragment : BaseFragment() {

    private val sharedViewModel: ChargerDetailViewModel by sharedViewModel()

    /**
     * Lazy because requireContext only works once the fragment is attached; the limit is read from
     * resources on first use.
     */
    val cardAliasLength: Int by lazy { requireContext().resources.getInteger(R.integer.card_alias_length) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_alias, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is shared, so a true left over from an earlier add would pop this screen
        // at once; resetting it before observing prevents that.
        sharedViewModel.cardAdded.value = false
        sharedViewModel.cardAdded.observe(viewLifecycleOwner, Observer { success ->
            if (success == true) {
                findNavController().navigateUp()
            }
        })

        viewLifecycleOwner.observeFailure(sharedViewModel.failureLiveData, ::handleFailure)

        setupViews()
        setupListeners()
    }

    private fun handleFailure(failure: Failure?) {
        // Only Unspecified failures get a message here, and it is always the duplicate-card text;
        // other failure types are ignored by this screen.
        if (failure is Failure.Unspecified) {
            // view is null once the view is destroyed, so run skips the snackbar then.
            view?.run {
                showSnackbar(R.string.charger_card_add_error_duplicated)
            }
        }
    }

    private fun setupViews() {
        Sydalio.setText(title, Sydalio.getString(R.string.charger_card_add_title, ""))
        name.visibility = View.GONE
        alias.hint = Sydalio.getString(R.string.charger_card_add_code_textfield_hint, "")
        alias.maxLengthAllowed = cardAliasLength
        alias.filters = arrayOf<InputFilter>(CounterEditText.UpperCaseAlphanumericFilter())
        // Combined flags keep the keyboard from offering suggestions or autocorrecting the code.
        alias.inputType = (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)

        // Starts disabled because the field is empty; the text watcher below enables it.
        save.setButtonEnabled(false)
        save.setText(Sydalio.getString(R.string.charger_card_add_save_button_title, ""))
        Sydalio.setText(hint, formatHint(Sydalio.getString(R.string.charger_card_add_hint, "")))
        hint.visibility = View.VISIBLE
    }

    private fun setupListeners() {
        alias.addTextWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // For example, with a limit of 8, "AB12" enables save, while an empty field
                // disables it.
                save.setButtonEnabled(s.isNotEmpty() && s.length <= cardAliasLength)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        save.setOnClickListener {
            // Nothing is awaited here; the outcome comes back through the cardAdded and
            // failureLiveData observers.
            sharedViewModel.addCardToDevice(alias.text.toString())
        }
    }
}
