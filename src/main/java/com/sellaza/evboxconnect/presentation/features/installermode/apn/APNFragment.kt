/*
 * Lets the user pick an APN for the charger held by the shared ChargerDetailViewModel. On create,
 * it subscribes to the APN list and then asks the view model to load it. Each received list is
 * turned into adapter rows keyed by each APN's string form, and the row matching the current
 * config is selected. Row clicks come back through onSelected, which either stores the choice or,
 * for a null key, opens the manual provider screen. The select button returns to the previous
 * screen and then applies the choice.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.apn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconfiguration.domain.models.apn.EVBApn
import com.sellaza.evboxconfiguration.domain.models.apn.toEVBApn
import com.sellaza.evboxconfiguration.domain.models.apn.toStringArray
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.presentation.features.installermode.SettingsAdapter
import com.sellaza.evboxconnect.text.navigation.SafeNavigateKt
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class APNFragment : BaseFragment(), SettingsAdapter.SelectionListener {
    private val chargerDetailViewModel: ChargerDetailViewModel by sharedViewModel()
    private val apnAdapter: ApnAdapter by lazy {
        ApnAdapter(this)
    }

    /**
     * A null list leaves the adapter as it was. The selection is set after replaceItems so that it
     * refers to the new rows. The custom APN stream is observed only once rows exist to highlight.
     */
    private fun onAPNListReceived(list: ArrayList<EVBApn>?) {
        if (list != null) {
            val items = list.map {
                SettingsAdapter.ItemViewModel(it.toStringArray())
            }

            apnAdapter.replaceItems(items)
            apnAdapter.selectKey(chargerDetailViewModel.currentApnConfig?.toStringArray())

            observe(this, chargerDetailViewModel.currentApnLive, this::onCustomApnData)
        }
    }

    private fun setupViews() {
        Sydalio.setText(
            requireView().findViewById<TextView>(R.id.apn_selection_title),
            Sydalio.getString(R.string.installer_mode_select_apn_title, "")
        )
        requireView().findViewById<ActionButton>(R.id.select_apn).setText(
            Sydalio.getString(R.string.installer_mode_apn_select_button, ""))
        // The button starts enabled only if the view model already reports a changed APN; a row
        // click or a custom APN enables it later.
        requireView().findViewById<ActionButton>(R.id.select_apn).setButtonEnabled(
            chargerDetailViewModel.apnChanged)
        requireView().findViewById<RecyclerView>(R.id.apn_list).adapter = apnAdapter
        requireView().findViewById<ActionButton>(R.id.select_apn).setOnClickListener {
            findNavController().navigateUp()
            chargerDetailViewModel.applyApnSelection()
        }
    }

    /**
     * A non-null custom APN counts as a change, so it enables the button and passes its string
     * form to the adapter's initSelection.
     */
    private fun onCustomApnData(apn: EVBApn?) {
        apn?.let {
            requireView().findViewById<ActionButton>(R.id.select_apn).setButtonEnabled(true)
            apnAdapter.initSelection(it.toStringArray())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observe(this, chargerDetailViewModel.apnListLive, this::onAPNListReceived)
        // The observer is in place before the load is requested.
        chargerDetailViewModel.showApnList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_apn_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * A key is an APN's string form, turned back into an EVBApn for the view model. A null key
     * instead opens the provider entry screen, passing the currently selected APN as text.
     */
    override fun onSelected(key: String?) {
        key?.let {
            requireView().findViewById<ActionButton>(R.id.select_apn).setButtonEnabled(true)
            chargerDetailViewModel.setApn(it.toEVBApn())
        }
        ?: run {
            SafeNavigateKt.safeNavigate(this, R.id.APNFragment, ApnFragmentDirections.actionToProvider(chargerDetailViewModel.getSelectedApn().toString()))
        }
    }
}
