/*
 * Shows the charging current range being set in installer mode, with one row for the minimum and
 * one for the maximum, each carrying a hint built from the range. onCreate asks the shared view
 * model to restore the range, and the view then observes currentRange, rewriting both hints on
 * each change. The minimum row opens the list screen with MINIMUM, while the maximum row opens a
 * separate max current screen. The select button returns only when the view model accepts the
 * range.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.currentsetting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.presentation.features.installermode.InstallerMode
import kotlinx.android.synthetic.main.fragment_current_setting.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CurrentSettingFragment : BaseFragment() {

    private val chargerDetailViewModel: ChargerDetailViewModel by sharedViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate rather than onViewCreated, so coming back from a picker, which rebuilds
        // only the view, does not call it again.
        chargerDetailViewModel.restoreCurrentRange()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_current_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindLabels()
        setupClickListeners()
        // The hints follow currentRange, the range being edited. Each new range value rewrites both hints.
        observe(this, chargerDetailViewModel.currentRange, ::onRequestCurrent)
    }

    private fun setupClickListeners() {
        set_min_charge.setOnClickListener {
            val action =
                CurrentSettingFragmentDirections.actionToChargingCurrentSelectList(ChargingCurrentValue.MINIMUM)
            findNavController().navigate(action)
        }
        set_max_charge.setOnClickListener {
            val action = CurrentSettingFragmentDirections.actionToMaxCurrentSetting()
            findNavController().navigate(action)
        }
        select.setOnClickListener {
            // When validateCurrentRange returns false the screen stays open.
            if (chargerDetailViewModel.validateCurrentRange()) {
                findNavController().navigateUp()
            }
        }
    }

    private fun bindLabels() {
        Sydalio.setText(
            title,
            Sydalio.getString(R.string.installer_mode_select_charging_current_title, "")
        )
        Sydalio.setText(
            set_min_charge.findViewById<TextView>(R.id.settings_label),
            Sydalio.getString(R.string.installer_mode_charge_current_min_title, "")
        )
        Sydalio.setText(
            set_max_charge.findViewById<TextView>(R.id.settings_label),
            Sydalio.getString(R.string.installer_mode_charge_current_max_title, "")
        )
        select.setText(Sydalio.getString(R.string.installer_mode_charge_current_select_button, ""))
        // The button is enabled from the start, and the range is checked only on click.
        select.setButtonEnabled(true)
    }

    private fun onRequestCurrent(pairCurrent: Pair<Int, Int>?) {
        // A null range leaves both hints as they were.
        pairCurrent?.let {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                // Only the minimum goes through currentStep, and the maximum hint below uses the
                // raw second value. This step runs on Dispatchers.Default and the text is set in a
                // nested Main launch, because views may only be touched on the main thread.
                val minStep =
                    InstallerMode.currentStep(pairCurrent.first)

                // Both launches use the view lifecycle scope, so they are cancelled if the view is
                // destroyed before they finish.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    Sydalio.setText(
                        set_min_charge.findViewById<TextView>(R.id.setting_hint),
                        InstallerMode.hintText(minStep)
                    )
                    Sydalio.setText(
                        set_max_charge.findViewById<TextView>(R.id.setting_hint),
                        InstallerMode.hintText(pairCurrent.second)
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
