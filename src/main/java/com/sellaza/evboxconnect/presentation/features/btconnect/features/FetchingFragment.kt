/*
 * Shows a splash layout while the shared Bluetooth-connect view model loads authorized devices,
 * then moves on based on what comes back. onViewCreated hides the toolbar's navigation icon,
 * subscribes to deviceList and only then calls loadDevices. handleDevices picks the next screen:
 * no devices leads to starting configuration, and any device leads to the cached charger list.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice
import com.sellaza.evboxconnect.liveData.findToolbar
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectViewModel
import com.sellaza.evboxconnect.presentation.features.btconnect.deviceList
import com.sellaza.evboxconnect.text.navigation.navigateSafely
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FetchingFragment : Fragment() {
    /**
     * sharedViewModel scopes the instance to the host activity, so the other fragments of the
     * connect flow see the same state.
     */
    private val btConnectViewModel: BTConnectViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideNavigationIcon()
        observe(btConnectViewModel.deviceList, ::handleDevices)
        btConnectViewModel.loadDevices()
    }

    private fun handleDevices(devices: List<AuthorizedDevice>?) {
        // A null list and an empty list both count as having no devices.
        if (devices.isNullOrEmpty()) {
            val action = FetchingFragmentDirections.actionToStartConfigurationFragment()
            // Both branches pass this screen's own destination id along with the chosen action.
            navigateSafely(R.id.fetchingFragment, action)
        } else {
            val action = FetchingFragmentDirections.actionToChargerCacheListFragment()
            navigateSafely(R.id.fetchingFragment, action)
        }
    }

    private fun hideNavigationIcon() {
        findToolbar()?.navigationIcon = null
    }
}
