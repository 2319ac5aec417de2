/*
 * Shows a selectable list of Wi-Fi networks taken from the activity-shared WifiViewModel, and
 * navigates to a confirmation screen once the user confirms a choice. Network items go from
 * sharedViewModel.networks into the ConnectionAdapter. Tapping a row only enables the action
 * button. Pressing the button passes the adapter's selected item to selectNetwork. The view model
 * answers with an Event on selectedNetworkData, which this fragment consumes to pick the next
 * navigation action by whether the network is open.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconfiguration.domain.models.EVBNetwork
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.base.BasicResultViewModel
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.ui.components.HintFormatter
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.wifiFlow.WifiViewModel
import com.sellaza.evboxconnect.presentation.features.wifiFlow.WifiViewModel.NetworkWrapper
import com.sellaza.evboxconnect.ui.connections.ConnectionAdapter
import com.sellaza.evboxconnect.ui.connections.ConnectionAdapter.ItemClickListener as ConnectionItemClickListener
import com.sellaza.evboxconnect.ui.connections.ConnectionAdapter.ItemViewModel as ConnectionItemViewModel
import com.sellaza.evboxconnect.presentation.common.lifecycle.Event
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class WifiListFragment : BaseFragment(), ConnectionItemClickListener<EVBNetwork> {

    // The view model is shared with the parent activity
    private val sharedViewModel: WifiViewModel by sharedViewModel(from = {
        checkNotNull(activity) { "Parent activity should not be null" }
    })

    /**
     * Created lazily because requireContext() works only once the fragment is attached; the
     * fragment itself is the adapter's click listener.
     */
    private val adapter by lazy { ConnectionAdapter(requireContext(), this) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_basic_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are wired before the observers are registered, so the list and button are set up
        // before any observer callback uses them.
        setupViews()

        observe(sharedViewModel.networks, ::handleWifiNetworks)

        // Each emission is wrapped in an Event, and onNetworkSelect navigates only when take()
        // returns a value.
        observe(sharedViewModel.selectedNetworkData, ::onNetworkSelect)
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.basic_recycler_title).apply {
            Sydalio.setText(this, Sydalio.getString(R.string.network_list_title, ""))
        }

        requireView().findViewById<RecyclerView>(R.id.basic_recycler).apply {
            adapter = this@WifiListFragment.adapter
            layoutManager = LinearLayoutManager(activity)
            isNestedScrollingEnabled = false
        }

        requireView().findViewById<ActionButton>(R.id.basic_recycler_button).apply {
            // Pressing the button does nothing when the adapter reports no selected item; the !!
            // throws if the selected row's item is null.
            setOnClickListener {
                adapter.findSelectedItem()?.let {
                    sharedViewModel.selectNetwork(it.item!!)
                }
            }
            setText(Sydalio.getString(R.string.network_list_button, ""))
            // The button starts disabled, and only onItemClick enables it; nothing in this
            // fragment disables it again.
            setButtonEnabled(false)
        }

        requireView().findViewById<TextView>(R.id.basic_recycler_hint).apply {
            Sydalio.setText(this, HintFormatter.formatHint(Sydalio.getString(R.string.network_list_hint, "")))
        }
    }

    /**
     * The clicked item is ignored here; selection is read back from the adapter with
     * findSelectedItem when the button is pressed.
     */
    override fun onItemClick(viewModel: ConnectionItemViewModel<EVBNetwork>) {
        requireView().findViewById<ActionButton>(R.id.basic_recycler_button).setButtonEnabled(true)
    }

    /**
     * A null list leaves the adapter's current items unchanged.
     */
    private fun handleWifiNetworks(networks: List<ConnectionItemViewModel<EVBNetwork>>?) {
        networks?.let {
            adapter.setItems(it)
        }
    }

    private fun onNetworkSelect(eventValue: Event<NetworkWrapper>?) {
        eventValue?.take()?.let {
            // Open networks lead on to the Connection destination and all others to Authorization;
            // the id is handed to the result screen as the last constructor argument.
            val actionId =
                if (it.openNetwork) R.id.action_selectedWifi_to_Connection else R.id.action_selectedWifi_to_Authorization

            // The display name is given a leading newline in the "name" placeholder, so in the
            // title it starts on a new line after the preceding text.
            findNavController().navigate(
                WifiListFragmentDirections.toBasicResultFragment2(
                    BasicResultViewModel(
                        Sydalio.getString(
                            R.string.network_confirmation_title,
                            "",
                            mapOf("name" to "\n${it.displayName}")
                        ),
                        Sydalio.getString(R.string.network_confirmation_button, ""),
                        false,
                        R.raw.wifiblue,
                        null,
                        Sydalio.getString(R.string.network_confirmation_secondary_button, ""),
                        actionId
                    )
                )
            )
        }
    }
}
