/*
 * Lists nearby chargers from the shared BTConnectViewModel, lets the user pick one, and starts a
 * connection to it. onViewCreated builds the views, subscribes to the view model's failure,
 * device-list, selection and device-name streams, and then requests the list. A row click only
 * selects the device; the selectedDevice event enables the button, and pressing it connects, or
 * routes to the Bluetooth-off screen if the radio is disabled. A deviceName event means the
 * connection succeeded and leads to the success screen, while a Disconnected failure leads to the
 * connection-failure screen.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features

import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.ui.components.formatHint
import com.sellaza.evboxconnect.ui.connections.ConnectionAdapter
import com.sellaza.evboxconnect.presentation.common.lifecycle.Event
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.observeFailure
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectViewModel
import com.sellaza.evboxconnect.presentation.features.btconnect.deviceName
import com.sellaza.evboxconnect.presentation.features.btconnect.devices
import com.sellaza.evboxconnect.presentation.features.btconnect.selectedDevice
import com.sellaza.evboxconnect.text.navigation.navigateSafely
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ChargerListFragment : BaseFragment(), ConnectionAdapter.ItemClickListener<EVBDevice> {

    private val btConnectViewModel: BTConnectViewModel by sharedViewModel()

    /**
     * Built only when a context is present, and shared between the RecyclerView and the button's
     * click handler, which reads the selected row from it.
     */
    private var adapter: ConnectionAdapter<EVBDevice>? = null

    private fun setupViews() {
        // Adapter
        context?.run { adapter = ConnectionAdapter(this, this@ChargerListFragment) }

        // Title
        Sydalio.setText(
            view?.findViewById<TextView>(R.id.basic_recycler_title),
            Sydalio.getString(R.string.bluetooth_list_title, "")
        )

        // Button
        view?.findViewById<ActionButton>(R.id.basic_recycler_button)
            ?.setText(Sydalio.getString(R.string.bluetooth_list_button, ""))

        // RecyclerView
        view?.findViewById<RecyclerView>(R.id.basic_recycler)?.run {
            // Inside RecyclerView.run, a bare adapter would mean the RecyclerView's own property,
            // so the fragment's field must be named explicitly.
            adapter = this@ChargerListFragment.adapter
            layoutManager = LinearLayoutManager(activity)
            isNestedScrollingEnabled = false
        }

        view?.findViewById<ActionButton>(R.id.basic_recycler_button)?.run {
            // Stays disabled until onDeviceSelect handles a selection event, so the button cannot
            // act before a row is chosen.
            setButtonEnabled(false)
            setOnClickListener {
                adapter?.findSelectedItem()?.run {
                    val mBluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    // In case the Bluetooth was turned off
                    // show the Bluetooth off failure screen
                    if (!mBluetoothAdapter.isEnabled) {
                        this@ChargerListFragment.navigateSafely(
                            R.id.chargerListFragment,
                            ChargerListFragmentDirections.actionBluetoothOffFailure()
                        )
                    } else {
                        // Connects the payload of the selected row. The result comes back through
                        // the deviceName stream, which is handled in onDeviceConnected.
                        item?.let(btConnectViewModel::connectSelectedDevice)
                    }
                }
            }
        }

        // Hint
        Sydalio.setText(
            view?.findViewById<TextView>(R.id.basic_recycler_hint),
            formatHint(Sydalio.getString(R.string.bluetooth_list_hint, ""))
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.layout_basic_recycler, container, false)

    override fun onResume() {
        super.onResume()
        // Each time the screen comes back into view, any existing connection is dropped before a
        // new device is chosen.
        btConnectViewModel.disconnect()
        // Replaces the default back behaviour with a jump to the fetching screen. The callback is
        // tied to the view lifecycle, so it is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            this@ChargerListFragment.navigateSafely(R.id.chargerListFragment, R.id.fetchingFragment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeFailure(viewLifecycleOwner, btConnectViewModel.failureLiveData, ::handleFailure)
        observe(viewLifecycleOwner, btConnectViewModel.devices, ::handleDevices)
        observe(viewLifecycleOwner, btConnectViewModel.selectedDevice, ::onDeviceSelect)
        observe(viewLifecycleOwner, btConnectViewModel.deviceName, ::onDeviceConnected)
        // Called after the observers are registered, so the resulting device list reaches
        // handleDevices.
        btConnectViewModel.updateDeviceList()
    }

    private fun handleFailure(failure: Failure?) {
        when (failure) {
            is BTConnectViewModel.Disconnected ->
                navigateSafely(R.id.chargerListFragment, ChargerListFragmentDirections.actionConnectionFailure())
            else -> {
            }
        }
        // Runs for every failure, not only Disconnected; a cleared failure (null) is none.
        if (failure != null) btConnectViewModel.cancelScan()
    }

    private fun handleDevices(event: Event<List<EVBDevice>>?) {
        // A null event, or one whose take() gives null, changes nothing.
        event?.take()?.run {
            if (isNotEmpty()) {
                adapter?.run {
                    // Each device becomes one row keyed by its MAC address. The label falls back
                    // from alias to name to an empty string, so alias null and name "EVB-1" shows
                    // "EVB-1".
                    setItems(map { device ->
                        ConnectionAdapter.ItemViewModel<EVBDevice>(
                            device.macAddress,
                            device.alias ?: device.name ?: "",
                            null,
                            true,
                            false,
                            false,
                            R.drawable.ic_bluetooth_small,
                            true,
                            null,
                            null,
                            device
                        )
                    })
                }
            } else {
                // An empty scan result leads to the not-found screen instead of an empty list.
                this@ChargerListFragment.navigateSafely(
                    R.id.chargerListFragment,
                    ChargerListFragmentDirections.actionBluetoothNotFound()
                )
            }
        }
    }

    private fun onDeviceSelect(event: Event<EVBDevice>?) {
        event?.take()?.run {
            // Each new selection cancels any authorization still pending before the button is
            // enabled.
            btConnectViewModel.cancelAuthorization()
            view?.findViewById<ActionButton>(R.id.basic_recycler_button)?.setButtonEnabled(true)
        }
    }

    private fun onDeviceConnected(event: Event<String>?) {
        event?.take()?.run {
            this@ChargerListFragment.navigateSafely(
                R.id.chargerListFragment,
                ChargerListFragmentDirections.actionListSuccess(
                    ChargerListResultValues.SUCCESS.apply {
                        // Stores the connected name after a newline on the shared SUCCESS value; a
                        // name "Box" becomes "\nBox" under the key "name".
                        deviceName = mapOf("name" to "\n".plus(this@run))
                    }
                )
            )
        }
    }

    override fun onItemClick(viewModel: ConnectionAdapter.ItemViewModel<EVBDevice>) {
        // Only marks the device as selected in the view model; the connection starts from the
        // action button.
        viewModel.item?.let(btConnectViewModel::selectDevice)
    }
}
