/*
 * Shows the paired satellites of the current charger and lets the installer unpair RF ones through
 * an action mode. The list comes from satellitesLive on the activity-shared ChargerDetailViewModel
 * and is pushed into SatelliteAdapter, and each update rebuilds the options menu. The Edit menu
 * item starts the action mode, which preselects every RF satellite and turns the bottom button
 * into an unpair action. Ending the mode restores the button's text and search listener and clears
 * the selection. Unpairing goes through a SatelliteViewModel resolved from the satellite
 * navigation graph's store, alongside Koin properties that onCreate fills from the shared view
 * model.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite

import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.features.btconnect.deviceList.cache.ChargerCacheListFragmentDirections
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.ui.components.formatHint
import com.sellaza.evboxconnect.text.navigation.navigateSafely
import com.sellaza.evboxconnect.liveData.observe
import kotlinx.android.synthetic.main.layout_basic_recycler.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class SatelliteListFragment : BaseFragment(), ActionMode.Callback {
    private val sharedViewModel: ChargerDetailViewModel by sharedViewModel()

    // Scoped to the satellite navigation graph
    private val satelliteViewModel: SatelliteViewModel by sharedViewModel(from = {
        findNavController().getViewModelStoreOwner(R.id.satellite_navigation)
    }) {
        parametersOf("PAIRED_SATELLITES")
        parametersOf("CURRENT_DEVICE")
        parametersOf("EVB_FUNCTION_CALLED")
        parametersOf("LOADING_DATA")
    }

    /**
     * Non-null only while the edit action mode is running; it is set from startActionMode and
     * cleared in onDestroyActionMode.
     */
    private var actionMode: ActionMode? = null

    /**
     * Created once per fragment instance, so it outlives view recreation; setupViews attaches it
     * to each new RecyclerView.
     */
    private val adapter: SatelliteAdapter by lazy {
        SatelliteAdapter()
    }

    companion object {}

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_basic_recycler, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These are registered before satelliteViewModel is first resolved, which only happens
        // inside the unpair click handler, since a by-delegated view model is created lazily on
        // first access.
        getKoin().setProperty("PAIRED_SATELLITES", sharedViewModel.satellitesLive)
        getKoin().setProperty("CURRENT_DEVICE", sharedViewModel.currentDevice)
        getKoin().setProperty("EVB_FUNCTION_CALLED", sharedViewModel.failureLiveData)
        getKoin().setProperty("LOADING_DATA", sharedViewModel.loadingLiveData)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        setupViews()

        sharedViewModel.run {
            this@SatelliteListFragment.observe(aliasFallbackLive) {
                basic_recycler_subtitle.text = it
            }

            // Tied to viewLifecycleOwner so the observer is removed with the view and is not
            // duplicated when the view is rebuilt.
            satellitesLive.observe(viewLifecycleOwner, Observer { list ->
                updateSatellites(list)
            })
        }

        bindPairButton()
    }

    private fun updateSatellites(list: List<SatelliteItem>) {
        adapter.setSatellites(list)
        // Rebuilds the options menu so the edit item follows whether there are satellites.
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Kept as a field so onDestroyActionMode can put the same search action back after the unpair
     * listener has replaced it.
     */
    private val searchClickListener: (View) -> Unit = {
        navigateSafely(
                R.id.satelliteListFragment,
                SatelliteListFragmentDirections.toSearchSatellitesFragment()
        )
    }

    private fun bindPairButton() {
        basic_recycler_button.setOnClickListener(searchClickListener)
    }

    private fun setupViews() {
        basic_recycler_subtitle.visibility = View.VISIBLE
        basic_recycler_title.text = Sydalio.getString(R.string.installer_mode_select_satellites_title, "")

        basic_recycler.adapter = adapter
        basic_recycler.layoutManager = LinearLayoutManager(requireContext())
        basic_recycler.isNestedScrollingEnabled = false

        basic_recycler_button.setText(Sydalio.getString(R.string.pair_satellites_button, ""))
        basic_recycler_hint.text = formatHint(Sydalio.getString(R.string.pair_satellites_hint, ""))
        empty_view.text = Sydalio.getString(R.string.pair_satellites_empty, "")
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Returning false tells the framework the menu was not changed on this call.
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return when (item.itemId) {
            // Id 1 is the Done item added in onCreateActionMode; finishing triggers
            // onDestroyActionMode, which resets the button and the selection.
            1 -> {
                mode.finish()
                true
            }
            R.id.menu_info_btn -> {
                mode.finish()
                findNavController().navigate(
                        ChargerCacheListFragmentDirections.actionFaq()
                )
                true
            }
            else -> false
        }
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null

        basic_recycler_button.setText(Sydalio.getString(R.string.pair_satellites_button, ""))

        adapter.clearSelection()
        basic_recycler_button.setOnClickListener(searchClickListener)
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val menuInflater = mode.menuInflater
        menuInflater.run {
            this.inflate(R.menu.menu_info, menu)
        }
        // Done uses id 1, distinct from the Edit item's id 0 in the options menu, and is matched
        // in onActionItemClicked.
        menu.add(Menu.NONE, 1, Menu.NONE, Sydalio.getString(
                R.string.pair_satellites_done_menu,
                ""
        ).toUpperCase()).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        basic_recycler_button.setText(Sydalio.getString(
                R.string.pair_satellites_button_cta,
                ""
        ).toUpperCase())

        // Starting the mode preselects all RF satellites, so pressing the button right away
        // unpairs every one of them unless the user unchecks some.
        adapter.selectAllRf()

        // getSelectedIds() returns the adapter's own set, which mode.finish() clears through
        // clearSelection before the view model reads it, so a copy is handed over.
        basic_recycler_button.setOnClickListener {
            satelliteViewModel.unpairSelectedSatellites(HashSet(adapter.getSelectedIds()))
            mode.finish()
        }

        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Edit item with id 0, which opens the selection action mode.
        menu.add(Menu.NONE, 0, Menu.NONE, Sydalio.getString(
                R.string.pair_satellites_edit_menu,
                ""
        ).toUpperCase()).apply {
            // This is evaluated when the menu is built; each list update rebuilds it.
            isEnabled = adapter.hasSatellites()
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                if (adapter.hasSatellites()) {
                    // startActionMode can return null when no mode is started; the listener
                    // returns false when a mode was started and true otherwise, including when the
                    // list is empty.
                    actionMode = activity?.startActionMode(this@SatelliteListFragment)
                    return@setOnMenuItemClickListener actionMode == null
                }

                return@setOnMenuItemClickListener true
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }
}
