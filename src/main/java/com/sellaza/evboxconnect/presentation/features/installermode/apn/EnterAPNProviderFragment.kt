/*
 * Shows a text field for typing an APN by hand, reusing the alias-editing layout. The field's
 * length limit comes from a resource integer, it is filtered with NoWhitespaceAsciiFilter, it is
 * prefilled with the shared view model's selected APN, and its counter is hidden. Saving hands the
 * typed text to selectApn and then returns to the previous screen.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.apn

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconfiguration.domain.models.apn.toStringArray
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.common.views.CounterEditText
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class EnterAPNProviderFragment : BaseFragment() {
    private val chargerDetailViewModel: ChargerDetailViewModel by sharedViewModel()
    /**
     * This is lazy because requireContext throws before the fragment is attached; the first read
     * happens in onViewCreated.
     */
    private val apnAliasLength: Int by lazy {
        requireContext().resources.getInteger(R.integer.apn_url_length)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_change_alias, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<CounterEditText>(R.id.alias).maxLengthAllowed = apnAliasLength
        // The field starts with the string form of the selected APN; the safe call yields null
        // when no APN is selected.
        view.findViewById<CounterEditText>(R.id.alias).text = chargerDetailViewModel.getSelectedApn()?.toStringArray()
        view.findViewById<CounterEditText>(R.id.alias).inputType = InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
        Sydalio.setText(
            requireView().findViewById<TextView>(R.id.title),
            Sydalio.getString(R.string.server_settings_different_apn_title, "")
        )
        Sydalio.setText(
            requireView().findViewById<TextView>(R.id.name),
            Sydalio.getString(R.string.server_settings_different_apn_subtitle, "")
        )

        view.findViewById<CounterEditText>(R.id.alias).filters = arrayOf<InputFilter>(CounterEditText.NoWhitespaceAsciiFilter())
        // Hides the counter TextView nested inside the field, leaving the field itself visible.
        view.findViewById<CounterEditText>(R.id.alias).findViewById<TextView>(R.id.cet_counter).visibility = View.GONE
        view.findViewById<CounterEditText>(R.id.alias).hint =
            Sydalio.getString(R.string.server_settings_different_apn_hint, "")
        requireView().findViewById<ActionButton>(R.id.save).setText(
            Sydalio.getString(R.string.server_settings_different_apn_save_button, ""))

        requireView().findViewById<ActionButton>(R.id.save).setOnClickListener {
            // The text is read at click time, so edits made after prefilling are what reach
            // selectApn.
            chargerDetailViewModel.selectApn(view.findViewById<CounterEditText>(R.id.alias).text.toString())
            findNavController().navigateUp()
        }
    }
}
