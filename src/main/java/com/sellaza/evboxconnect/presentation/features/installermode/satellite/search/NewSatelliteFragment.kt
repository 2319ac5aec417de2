/*
 * Shows the satellites that can be paired, adds each newly scanned one and sends the user's
 * selection on to pairing. Two view models are shared with the other screens of the satellite
 * navigation graph: the camera one delivers raw barcodes, which are handed to the satellite one,
 * and the satellite one reports new satellites and duplicate checks back to this screen. The
 * adapter holds the list and the selection. A one-shot observer loads the initial list, after
 * which only single additions change it. Selecting a row makes that satellite blink, and the pair
 * button checks the selection limit before starting pairing.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.text.navigation.navigateSafely
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.barcode.CameraViewModel
import com.sellaza.evboxconnect.presentation.features.installermode.satellite.SatelliteItem
import com.sellaza.evboxconnect.presentation.features.installermode.satellite.SatelliteViewModel
import com.sellaza.evboxconnect.ui.components.formatHint
import com.google.android.material.snackbar.Snackbar
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class NewSatelliteFragment: BaseFragment(), SatelliteListAdapter.SelectionListener {
    /**
     * Scoped to the satellite_navigation graph's back stack entry, so this instance is the one the
     * camera and pairing screens in that graph also get, and it lives while the graph stays on the
     * back stack.
     */
    private val satelliteViewModel: SatelliteViewModel by sharedViewModel(from = { findNavController().getViewModelStoreOwner(R.id.satellite_navigation) })
    private val cameraViewModel: CameraViewModel by sharedViewModel(from = { findNavController().getViewModelStoreOwner(R.id.satellite_navigation) })
    /**
     * Lazy because requireContext() only works once the fragment is attached; the selection cap
     * comes from the max_satellites_amount integer resource.
     */
    private val newSatelliteAdapter: SatelliteListAdapter by lazy {
        SatelliteListAdapter(
            maxSelections = requireContext().resources.getInteger(R.integer.max_satellites_amount),
            selectionListener = this
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These observers use the fragment itself as lifecycle owner, so they are registered once
        // per fragment instance rather than once per view.
        with(satelliteViewModel) {
            scannedSatellites.observe(this@NewSatelliteFragment, AddedSatellitesObserver(this, this@NewSatelliteFragment))
            observe(newSatellite, ::onAddedSatellite)
            observe(pairing, ::onRepeatedBarcode)
        }
        // A null value is skipped; the barcode is cleared right after being forwarded so the
        // LiveData no longer holds it, and a later re-delivery sees null and is not treated as a
        // new scan.
        cameraViewModel.getBarcode().observe(this, Observer {
            if (it != null) {
                satelliteViewModel.onNewBarcode(it)
                cameraViewModel.clearBarcode()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_basic_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the scan item does not appear.
        setHasOptionsMenu(true)
        setupRecycler()
        bindPairButton()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The scan item opens the back camera; the barcode comes back through cameraViewModel.
        val scanBtn = menu.add(Menu.NONE, 0, Menu.NONE, Sydalio.getString(R.string.satellite_scan_satellite_title, ""))
        scanBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        scanBtn.setOnMenuItemClickListener {
            // The graph id is passed as the "graphId" argument of the camera destination.
            findNavController().navigate(R.id.action_newSatelliteFragment_to_satelliteCameraFragment, bundleOf("graphId" to R.id.satellite_navigation))
            true
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onSatelliteSelected(id: String, type: String) {
        satelliteViewModel.blinkSatellite(id, type)
    }

    private fun setupRecycler() {
        with(requireView()) {
            findViewById<RecyclerView>(R.id.basic_recycler).adapter = newSatelliteAdapter
            findViewById<RecyclerView>(R.id.basic_recycler).layoutManager = LinearLayoutManager(requireContext())
            findViewById<RecyclerView>(R.id.basic_recycler).isNestedScrollingEnabled = false
            // The button is enabled regardless of how many rows are selected; the limit is checked
            // only when it is clicked.
            findViewById<ActionButton>(R.id.basic_recycler_button).setButtonEnabled(true)
        }
        Sydalio.setText(requireView().findViewById<TextView>(R.id.basic_recycler_title), Sydalio.getString(R.string.satellite_select_satellites_to_pair_title, ""))
        requireView().findViewById<ActionButton>(R.id.basic_recycler_button).setText(Sydalio.getString(R.string.satellite_select_satellites_pair_button, ""))
        Sydalio.setText(requireView().findViewById<TextView>(R.id.basic_recycler_hint), Sydalio.getString(R.string.satellite_select_satellites_to_pair_hint, "").formatHint())

    }

    private fun bindPairButton() {
        requireView().findViewById<ActionButton>(R.id.basic_recycler_button).setOnClickListener {
            when {
                // If the selection exceeds the adapter's limit, no pairing request is sent and the
                // user stays on this screen with an error snackbar.
                newSatelliteAdapter.isWithinSelectionLimit() -> {
                    // Pairing is requested on the shared view model before navigating, so the
                    // pairing screen reads state that already holds these ids.
                    satelliteViewModel.pairSelectedSatellites(newSatelliteAdapter.selectedIds)
                    navigateSafely(R.id.newSatelliteFragment, R.id.action_newSatelliteFragment_to_satellitePairingFragment)
                }
                else -> {
                    Snackbar.make(requireView(), Sydalio.getString(R.string.satellite_select_satellites_too_many_error_message, ""), Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun onAddedSatellite(satellite: SatelliteItem?) {
        if ( satellite != null ) {
            newSatelliteAdapter.addSatellite(satellite)
        }
    }

    /**
     * true means the scanned barcode was already in the list, false means it was accepted, and
     * null shows nothing.
     */
    private fun onRepeatedBarcode(isDuplicate: Boolean?) {
        when {
            isDuplicate == true -> Snackbar.make(requireView(), Sydalio.getString(R.string.satellite_select_satellites_repeated_error_message, ""), Snackbar.LENGTH_SHORT).show()
            isDuplicate == false -> Snackbar.make(requireView(), Sydalio.getString(R.string.satellite_added_success_message, ""), Snackbar.LENGTH_SHORT).show()
        }
    }

    // Fills the adapter with the first non-null list, then stops observing.
    class AddedSatellitesObserver (
        private val viewModel: SatelliteViewModel,
        private val fragment: NewSatelliteFragment
    ): Observer<List<SatelliteItem>> {
        override fun onChanged(t: List<SatelliteItem>?) {
            onSatellitesLoaded(t)
        }

        private fun onSatellitesLoaded(elements: List<SatelliteItem>?) {
            if (elements != null) {
                fragment.newSatelliteAdapter.updateSatellites(elements)
                // Removing itself after the first non-null list means later emissions of
                // scannedSatellites no longer replace the adapter contents, which from then on
                // change only through addSatellite.
                viewModel.scannedSatellites.removeObserver(this)
            }
        }

    }
}
