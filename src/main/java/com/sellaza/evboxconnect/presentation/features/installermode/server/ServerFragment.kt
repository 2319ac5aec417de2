/*
 * Shows the server configurations for the user to pick one. It also sends the user to the URL
 * entry screen and confirms before leaving with a changed choice. When the fragment is created, it
 * observes the view model's list and asks for it to be published. Each list becomes adapter items,
 * selected by currentServerKey, and only then is serverKeyLive observed so that a custom key can
 * take over the selection. Row clicks return through onSelected. Leaving always navigates up first
 * and then calls applyServerSelection.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.server

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.ui.components.DialogFactory
import com.sellaza.evboxconnect.ui.components.DialogPresenter
import com.sellaza.evboxconnect.ui.components.ValuePair
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.util.once.ConsumableValue
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.presentation.features.installermode.SettingsAdapter
import com.sellaza.evboxconnect.presentation.features.installermode.SettingsAdapter.ItemViewModel
import com.sellaza.evboxconnect.text.navigation.SafeNavigateKt
import kotlinx.android.synthetic.main.fragment_server_list.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ServerFragment : BaseFragment(), SettingsAdapter.SelectionListener {

    private val chargerDetailViewModel: ChargerDetailViewModel by sharedViewModel()

    private val serverAdapter: ServerAdapter by lazy { ServerAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing in onCreate, before the view exists, means the list can arrive before
        // setupViews assigns the adapter to server_list.
        observe(this, chargerDetailViewModel.serverConfigListLive, ::onServerListReceived)
        chargerDetailViewModel.showServerConfigList()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_server_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * A null key is ignored. A non-null key enables the select button and becomes the adapter's
     * initial selection.
     */
    private fun onCustomServerData(serverKey: String?) {
        serverKey?.let {
            select_server.setButtonEnabled(true)
            serverAdapter.initSelection(serverKey)
        }
    }

    private fun setupViews() {
        Sydalio.setText(server_selection_title, Sydalio.getString(R.string.installer_mode_select_server_title, ""))
        select_server.setText(Sydalio.getString(R.string.installer_mode_apn_select_button, ""))
        // Starts enabled only when the view model already reports a server change, otherwise a row
        // click has to enable it.
        select_server.setButtonEnabled(chargerDetailViewModel.serverChanged)

        server_list.apply {
            adapter = serverAdapter
        }

        select_server.setOnClickListener {
            // If the adapter reports a changed selection, a confirmation dialog is shown, and only
            // its secondary action leaves the screen.
            if (serverAdapter.hasChanged()) {
                DialogPresenter(requireContext()).showDialog(
                        ConsumableValue(
                                DialogFactory.serverUrlChangeDialog().apply {
                                    setSecondaryAction {
                                        navigateUp()
                                    }
                                }
                        )
                )
            } else {
                navigateUp()
            }
        }
    }

    private fun navigateUp() {
        findNavController().navigateUp()
        // Runs after the navigation call, so the selection is applied while leaving, not while
        // this list is still active.
        chargerDetailViewModel.applyServerSelection()
    }

    override fun onSelected(serverKey: String?) {
        // A non-null key is stored as the pending server. A null key opens the URL entry screen,
        // seeded with the currently selected key.
        if (serverKey != null) {
            select_server.setButtonEnabled(true)
            chargerDetailViewModel.setServerKey(serverKey)
        } else
            SafeNavigateKt.safeNavigate(this, R.id.serverFragment, ServerFragmentDirections.toEnterBackendUrlProvider(chargerDetailViewModel.getSelectedServerKey()))
    }

    /**
     * A null list is ignored. Otherwise each ValuePair is converted with toString on its first and
     * data values.
     */
    private fun onServerListReceived(servers: ArrayList<ValuePair>?) {
        servers?.let {
            val items: List<ItemViewModel> = servers.map {
                ItemViewModel(it.first.toString(), it.data.toString())
            }

            serverAdapter.replaceItems(items)
            // Selection is restored only after the items are replaced, so the key can be matched
            // against the new rows.
            serverAdapter.selectKey(chargerDetailViewModel.currentServerKey)
            // Registered only once a list has been received, so a custom key from serverKeyLive is
            // applied to populated items.
            observe(this, chargerDetailViewModel.serverKeyLive, ::onCustomServerData)
        }
    }
}
