/*
 * Lets the installer pick one bound of the charging current range from a list and writes it to the
 * ChargerDetailViewModel shared at activity scope, the same instance CurrentSettingFragment reads.
 * The navigation argument chooses which bound is edited. The list opens preselected on that bound
 * of the known range. The button stores the chosen value through applyRangeBound and then returns
 * to the previous screen.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.currentsetting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.presentation.features.installermode.InstallerMode
import kotlinx.android.synthetic.main.layout_basic_recycler.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ChargingCurrentSelectListFragment : BaseFragment() {

    private val chargerDetailViewModel: ChargerDetailViewModel by sharedViewModel()

    private val args: ChargingCurrentSelectListFragmentArgs by navArgs()

    /**
     * Built lazily on first access, which happens in setupViews; the choices come from
     * InstallerMode, and the same adapter later holds the selected value.
     */
    private val currentAdapter: CurrentSettingAdapter by lazy {
        CurrentSettingAdapter(InstallerMode.chargingCurrentList())
    }
    private fun setupViews() {
        Sydalio.setText(
            basic_recycler_title,
            Sydalio.getString(R.string.installer_mode_select_charging_current_title, "")
        )
        with(basic_recycler) {
            adapter = currentAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        basic_recycler_hint.visibility = View.GONE
        basic_recycler_button.setText(
            Sydalio.getString(R.string.installer_mode_charge_current_list_select_button, ""))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_basic_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Without a known range the list starts at 60
        chargerDetailViewModel.currentRangeLive.value?.let {
            // The pair holds the minimum as first and the maximum as second, so a MAXIMUM argument
            // with a range of (6, 32) preselects 32.
            when (args.chargingCurrentValue) {
                ChargingCurrentValue.MAXIMUM -> currentAdapter.select(it.second)
                ChargingCurrentValue.MINIMUM -> currentAdapter.select(it.first)
            }
        } ?: currentAdapter.select(60)

        basic_recycler_button.setOnClickListener {
            // selectedCurrent is read when the button is clicked, not when the screen opened.
            chargerDetailViewModel.applyRangeBound(
                args.chargingCurrentValue, currentAdapter.selectedCurrent
            )
            findNavController().navigateUp()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
