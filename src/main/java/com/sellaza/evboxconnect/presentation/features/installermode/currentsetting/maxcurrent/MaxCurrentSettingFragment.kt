/*
 * Lets an installer type a maximum charging current in amperes, checks it against an allowed range
 * and hands it back in tenths of an ampere to a view model shared with the host activity. The view
 * model's currentRange supplies the lower bound and the present maximum, both in tenths. The
 * observer fills the subtitle and input from it and starts validating keystrokes. setupInputFields
 * must run before the observer fires, because it disables the button that the observer later
 * re-enables.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.currentsetting.maxcurrent

import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.addAfterTextChangedListener
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.presentation.features.installermode.currentsetting.ChargingCurrentValue
import com.sellaza.evboxconnect.text.NumericInputFilter

import kotlinx.android.synthetic.main.layout_basic_input.*

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MaxCurrentSettingFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so other fragments of that activity read the same instance this
     * fragment updates.
     */
    private val sharedViewModel by sharedViewModel<ChargerDetailViewModel>()

    /**
     * Upper limit in whole amperes, read from resources; it is lazy because requireContext only
     * works once the fragment is attached.
     */
    private val maxCurrentValueInAmperes by lazy { requireContext().resources.getInteger(R.integer.max_current_value_amperes) }
    private val validDigits by lazy { Sydalio.getLocalizedString(requireContext(), R.string.installer_settings_current_valid_digits) }

    private val decimalNumberInputFilter by lazy { NumericInputFilter() }

    private fun setupSecurityButton() {
        security_button.setOnClickListener {
            // A comma decimal separator is normalised, so input such as 16,5 parses as 16.5.
            val amperes = securitycode_input.text.toString().replace(",", ".").toDouble()
            // The view model works in tenths of an ampere
            val value = (amperes * 10).toInt()
            findNavController().navigateUp()
            sharedViewModel.applyRangeBound(ChargingCurrentValue.MAXIMUM, value)
        }
    }

    private fun setupInputFields() {
        Sydalio.setText(securitycode_title, Sydalio.getString(R.string.installer_mode_charge_current_max_title, ""))

        subtitle.visibility = View.VISIBLE

        securitycode_input.apply {
            inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL
        }

        securitycode_input.apply {
            keyListener = DigitsKeyListener.getInstance(validDigits)
        }

        securitycode_input.setCompoundDrawables(null, null, null, null)

        securitycode_input.apply {
            filters = arrayOf(decimalNumberInputFilter)
        }

        security_button.setText(Sydalio.getString(R.string.installer_mode_charge_current_list_select_button, ""))
        // Stays disabled until the range arrives in the observer.
        security_button.setButtonEnabled(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_basic_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupInputFields()
        setupSecurityButton()

        sharedViewModel.currentRange.observe(viewLifecycleOwner, Observer {

            if (it != null) {

                Sydalio.setText(
                    subtitle,
                    String.format(
                        Sydalio.getString(
                            R.string.installer_mode_charge_current_max_subtitle,
                            ""
                        ),
                        (it.first.toDouble() / 10), maxCurrentValueInAmperes.toString()
                    )
                )

                // Prefills the present maximum, so 160 tenths shows as 16.0. This runs before the
                // listener is attached, so it does not trigger validation.
                Sydalio.setText(securitycode_input, (it.second / 10.0).toString())

                securitycode_input.addAfterTextChangedListener { newMaxValue ->
                    val maxEnabled = if (!newMaxValue.isBlank()) {
                        val doubleValue = newMaxValue.replace(",", ".").toDoubleOrNull()
                        // Both bounds are inclusive and in amperes; blank input or a separator
                        // alone disables the button.
                        doubleValue != null && doubleValue >= (it.first.toDouble() / 10) && doubleValue <= maxCurrentValueInAmperes
                    } else false
                    security_button.setButtonEnabled(maxEnabled)
                }

                // Enabled directly because the prefilled value bypassed the listener above.
                security_button.setButtonEnabled(true)
            }
        })
    }
}
