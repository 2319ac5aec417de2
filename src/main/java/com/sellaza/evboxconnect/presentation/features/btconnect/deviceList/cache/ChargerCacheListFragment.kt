/*
 * Lists the chargers the user was authorized on before, using the activity-shared
 * BTConnectViewModel as the single source of data and events. The view model's deviceList feeds an
 * observer that maps each AuthorizedDevice to an adapter row; an empty list sends the user to the
 * fetching screen instead. Tapping a row asks the view model to authorize the device, and the
 * result comes back through the authorizedDevice event, which drives navigation. The Edit menu
 * item starts an ActionMode that switches the bottom button from "add charger" to "remove
 * selected", and closing the mode restores it.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.deviceList.cache

import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.ui.components.formatHint
import com.sellaza.evboxconnect.presentation.common.lifecycle.Event
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.observeFailure
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectViewModel
import com.sellaza.evboxconnect.presentation.features.btconnect.authorizedDevice
import com.sellaza.evboxconnect.presentation.features.btconnect.deviceList
import com.sellaza.evboxconnect.presentation.features.btconnect.addChargerRequest
import com.sellaza.evboxconnect.presentation.features.btconnect.devices.AuthorizedDeviceAdapter
import com.sellaza.evboxconnect.presentation.features.btconnect.features.DeviceSelectedViewModel
import com.sellaza.evboxconnect.text.navigation.navigateSafely
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.text.DateFormat

/**
 * Fragment For showing the all chargers to which the user is previously authorized
 */
class ChargerCacheListFragment : BaseFragment(), ActionMode.Callback, AuthorizedDeviceAdapter.SelectionListener<AuthorizedDevice> {

    /**
     * Stays null until setupRecyclerView runs; every use goes through ?., so a list update that
     * arrives earlier is dropped.
     */
    private var chargerAdapter: AuthorizedDeviceAdapter<AuthorizedDevice>? = null

    /**
     * Holds the running edit mode; onDestroyActionMode sets it back to null.
     */
    private var actionMode: ActionMode? = null
    /**
     * Menu.NONE and Menu.FIRST give the Edit and Done items distinct ids; only doneItemId is
     * matched in onActionItemClicked, because Edit has its own click listener.
     */
    private val editItemId = Menu.NONE
    private val doneItemId = Menu.FIRST

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.layout_basic_recycler, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the observers are attached, since chargerListObserver writes into
        // chargerAdapter.
        setupRecyclerView()

        with(btConnectViewModel) {
            // These observers are tied to the view lifecycle, so they are removed when the view is
            // destroyed.
            observeFailure(viewLifecycleOwner, failureLiveData, ::handleFailure)
            deviceList.observe(viewLifecycleOwner, chargerListObserver)
            observe(viewLifecycleOwner, addChargerRequest, ::handleAddDeviceClicked)
            // LiveData hands its current value to a new observer, so clearing it first stops a
            // device left from an earlier visit from triggering navigation at once;
            // handleDeviceClicked ignores null.
            authorizedDevice.value = null
            observe(viewLifecycleOwner, authorizedDevice, ::handleDeviceClicked)
        }

        // Called after deviceList is observed, so the loaded list reaches chargerListObserver.
        btConnectViewModel.loadDevices()

        // Without this, onCreateOptionsMenu is not called and the Edit item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The listener returns true only when startActionMode gave back null, that is, when no
        // edit mode was started.
        menu.add(Menu.NONE, editItemId, Menu.NONE, Sydalio.getString(R.string.edit_button, "").toUpperCase()).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                actionMode = activity?.startActionMode(this@ChargerCacheListFragment)
                actionMode == null
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * On a null or empty list it navigates to the fetching destination, if the controller has a
     * current destination, and still clears the adapter. Each row uses the alias, then the name,
     * then "" as its label, and a missing MAC address becomes "". lastUsed is shown as short time,
     * then short date; a null lastUsed gives a null label.
     */
    private val chargerListObserver = Observer<List<AuthorizedDevice>?> { list ->
        if (list.isNullOrEmpty()) {
            if (findNavController().currentDestination?.id != null)
                findNavController().navigate(ChargerCacheListFragmentDirections.actionFetching())
        }
        chargerAdapter?.setItems(list?.map {
            val deviceName = it.evbDevice?.alias ?: it.evbDevice?.name ?: ""
            val lastUsedAgo = it.lastUsed?.let { time ->
                val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
                val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
                "${timeFormat.format(time)}, ${dateFormat.format(time)}"
            }
            AuthorizedDeviceAdapter.ItemViewModel(it.evbDevice?.macAddress ?: "",
                deviceName, lastUsedAgo, it)
        } ?: emptyList())
    }

    /**
     * take() pulls the device out of the event, and navigation runs only when it returns a value.
     */
    private fun handleDeviceClicked(deviceViewModel: Event<AuthorizedDevice>?) {
        deviceViewModel?.take()?.let {
            navigateToDevice(it.evbDevice?.alias ?: it.evbDevice?.name)
        }
    }

    private fun handleAddDeviceClicked(addChargerRequest: Event<Boolean>?) {
        addChargerRequest?.take()?.let {
            // Navigates to charger search with chargerCacheListFragment given as the expected
            // current destination.
            navigateSafely(
                R.id.chargerCacheListFragment,
                ChargerCacheListFragmentDirections.actionChargerSearch())
        }
    }

    /**
     * Called by the adapter in selection mode: the remove button is enabled only while at least
     * one item is selected.
     */
    override fun onSelectionChanged(hasItemsSelected: Boolean) {
        requireView().findViewById<ActionButton>(R.id.basic_recycler_button).setButtonEnabled(hasItemsSelected)
    }

    override fun onItemClick(model: AuthorizedDeviceAdapter.ItemViewModel<AuthorizedDevice>) {
        // Only starts authorization; navigation happens later, when the view model posts to
        // authorizedDevice.
        btConnectViewModel.authorizeDevice(model.item)
    }

    private fun setupRecyclerView() {
        chargerAdapter = AuthorizedDeviceAdapter(this)

        // Uses requireView, so this works only after onCreateView has returned a view. It sets the
        // button to its default "add charger" state, enabled, which onDestroyActionMode restores.
        with(requireView()) {
            findViewById<RecyclerView>(R.id.basic_recycler).adapter = chargerAdapter
            findViewById<RecyclerView>(R.id.basic_recycler).layoutManager = LinearLayoutManager(activity)
            findViewById<RecyclerView>(R.id.basic_recycler).isNestedScrollingEnabled = false
            Sydalio.setText(findViewById<TextView>(R.id.basic_recycler_title),
                Sydalio.getString(R.string.charger_history_title, ""))
            findViewById<ActionButton>(R.id.basic_recycler_button).setButtonEnabled(true)
            Sydalio.setText(findViewById<TextView>(R.id.basic_recycler_hint),
                Sydalio.getString(R.string.charger_history_hint, "").formatHint())
            findViewById<ActionButton>(R.id.basic_recycler_button).setText(
                Sydalio.getString(R.string.charger_history_button, "").toUpperCase())
            findViewById<ActionButton>(R.id.basic_recycler_button).setOnClickListener {
                btConnectViewModel.requestAddCharger()
            }
        }
    }

    private fun handleFailure(it: Failure?) {
        // Failures are currently not shown to the user
        when (it) {
            is BaseViewModel.GenericFailure -> {
            }
            else -> {
            }
        }
    }

    private fun navigateToDevice(deviceName: String?) {
        val btAdapter = BluetoothAdapter.getDefaultAdapter()
        // A device without Bluetooth gives a null adapter, and it follows the same path as
        // disabled Bluetooth: the success destination, not the charger screen.
        if (btAdapter?.isEnabled == true) {
            val deviceArgs = DeviceSelectedViewModel(deviceName)
            findNavController().navigate(ChargerCacheListFragmentDirections.actionChargerSelected(deviceArgs))
        }
        else{
            findNavController().navigate(ChargerCacheListFragmentDirections.actionSuccess())
        }
    }

    /**
     * Nothing in the action menu changes after it is created.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Done and the info item both close the edit mode, and the info item also opens the FAQ;
        // any other id returns false so it is handled elsewhere.
        return when (item.itemId) {
            doneItemId -> {
                mode.finish()
                true
            }
            R.id.menu_info_btn -> {
                mode.finish()
                findNavController().navigate(ChargerCacheListFragmentDirections.actionFaq())
                true
            }
            else -> false
        }
    }

    /**
     * Returning true starts the mode. The button is disabled here until onSelectionChanged reports
     * a selection.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val actionInflater = mode.menuInflater
        actionInflater.inflate(R.menu.menu_info, menu)
        // Sydalio hook for the inflated menu
        Sydalio.localizeMenu(actionInflater, R.menu.menu_info, menu)
        menu.add(Menu.NONE, doneItemId, Menu.NONE, Sydalio.getString(R.string.done_button, "").toUpperCase()).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        requireView().findViewById<ActionButton>(R.id.basic_recycler_button).setText(
            Sydalio.getString(R.string.charger_history_remove_button, "").toUpperCase())
        chargerAdapter?.enterSelectionMode()
        requireView().findViewById<ActionButton>(R.id.basic_recycler_button).setOnClickListener {
            // The selected ids are copied into a list before removal. If chargerAdapter is null
            // nothing is removed, but the mode still closes.
            chargerAdapter?.getSelectedDeviceIds()?.toList()?.let {
                btConnectViewModel.removeSelectedDevices(it)
            }
            mode.finish()
        }
        requireView().findViewById<ActionButton>(R.id.basic_recycler_button).setButtonEnabled(false)
        return true
    }

    /**
     * Undoes each change from onCreateActionMode, returning the button to its default state from
     * setupRecyclerView.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
        requireView().findViewById<ActionButton>(R.id.basic_recycler_button).setText(
            Sydalio.getString(R.string.charger_history_button, "").toUpperCase())
        chargerAdapter?.exitSelectionMode()
        requireView().findViewById<ActionButton>(R.id.basic_recycler_button).setOnClickListener {
            btConnectViewModel.requestAddCharger()
        }
        requireView().findViewById<ActionButton>(R.id.basic_recycler_button).setButtonEnabled(true)
    }

    /**
     * Scoped to the activity by Koin, so device lists and events are shared with other fragments
     * that use the same view model.
     */
    private val btConnectViewModel: BTConnectViewModel by sharedViewModel()
}
