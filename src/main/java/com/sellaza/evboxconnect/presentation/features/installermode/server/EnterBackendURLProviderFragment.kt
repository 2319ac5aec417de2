/*
 * Lets the user type a custom backend server URL, reusing the alias-change layout and its alias,
 * title, name and save views. The input is capped at a length from resources, filtered to ASCII
 * without whitespace, and checked against a ws/wss pattern after every edit, which enables or
 * disables the save button. Saving passes the text to the shared ChargerDetailViewModel through
 * updateServerKey and returns to the previous screen.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.server

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.views.CounterEditText
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import kotlinx.android.synthetic.main.fragment_change_alias.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.regex.Pattern

class EnterBackendURLProviderFragment : BaseFragment() {

    private val chargerDetailViewModel: ChargerDetailViewModel by sharedViewModel()

    /**
     * Lazy because requireContext only works once the fragment is attached, so reading resources
     * at construction would throw.
     */
    private val serverUrlLength: Int by lazy {
        requireContext().resources.getInteger(R.integer.server_url_length)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_change_alias, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        alias.maxLengthAllowed = serverUrlLength
        alias.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
        Sydalio.setText(title, Sydalio.getString(R.string.server_settings_different_url_title, ""))
        Sydalio.setText(name, Sydalio.getString(R.string.server_settings_different_url_subtitle, ""))
        // Assigning filters replaces the whole filter array with this one filter, which rejects
        // whitespace and non-ASCII characters as they are typed.
        alias.filters = arrayOf<InputFilter>(CounterEditText.NoWhitespaceAsciiFilter())

        // Hides the counter label inside the alias view while keeping its length limit.
        alias.findViewById<TextView>(R.id.cet_counter).visibility = View.GONE
        alias.hint = Sydalio.getString(R.string.server_settings_different_url_hint, "")

        save.setText(
            Sydalio.getString(R.string.server_settings_different_url_save_button, "")
        )

        alias.addTextWatcher(object : TextWatcher {
            // A ws:// or wss:// URL of ASCII characters without whitespace, ending with a slash
            private val pattern: Pattern = Pattern.compile("^[wW][sS]{1,2}://((?![ \\t\\r\\n\\f\\s])[\\x00-\\x7F])*/$")
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                val matcher = pattern.matcher(s)
                save.setButtonEnabled(s.isNotEmpty() && matcher.matches())
            }
        })

        save.setOnClickListener {
            // The raw text is stored before navigating up, so the previous screen finds the
            // updated key when it resumes.
            chargerDetailViewModel.updateServerKey(alias.text.toString())
            findNavController().navigateUp()
        }

        // The stored key is loaded only after the watcher is attached, so any text-change callback
        // from this assignment goes through the pattern check.
        alias.text = chargerDetailViewModel.getSelectedServerKey()
    }
}
