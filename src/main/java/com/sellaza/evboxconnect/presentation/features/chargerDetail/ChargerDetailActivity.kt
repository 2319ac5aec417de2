/*
 * Hosts the charger detail screens inside a navigation fragment and turns the activity-scoped view
 * model's LiveData into UI effects: a loader, alert dialogs, finishing on reset or close, and
 * launching WelcomeActivity. On every destination change the toolbar is rebuilt, with a back arrow
 * by default and a close icon for a fixed set of destinations. Its navigation click goes up one
 * level or, when nothing is left to pop, finishes the activity, which then fades out. An
 * options-menu info button jumps to the FAQ through a global action. Of all failures, only
 * RetryableFailure is handled, with a retry dialog.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.ui.components.DialogFactory
import com.sellaza.evboxconnect.ui.components.DialogPresenter
import com.sellaza.evboxconnect.ui.components.LoadingController
import com.sellaza.evboxconnect.presentation.common.lifecycle.Event
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.observeFailure
import com.sellaza.evboxconnect.presentation.features.faq.FaqDirections
import com.sellaza.evboxconnect.presentation.features.welcome.WelcomeActivity
import kotlinx.android.synthetic.main.activity_charger_detail.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChargerDetailActivity : AppCompatActivity() {

    private val viewModel by viewModel<ChargerDetailViewModel>()

    override fun attachBaseContext(newBase: Context) {
        // Every resource lookup in this activity goes through the context returned by
        // Sydalio.createLocalizer, not newBase itself.
        super.attachBaseContext(Sydalio.createLocalizer(newBase))
    }

    override fun finish() {
        super.finish()
        // Runs on every finish path, including finishIfTrue and navigating up from the start
        // destination, so all exits fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charger_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The loader overlay's visibility follows loadingLiveData through a single
        // LoadingController built once here.
        observe(
            viewModel.loadingLiveData,
            LoadingController(loader_view, main_loader_animation)::setLoading
        )

        val dialogPresenter = DialogPresenter(this)
        observe(viewModel.showAlert, dialogPresenter::showDialog)

        // Both events end the screen only on true; false or null values are ignored by
        // finishIfTrue.
        observe(viewModel.resetDoneEvent, this::finishIfTrue)
        observe(viewModel.closeScreenEvent, this::finishIfTrue)

        // Only a true value launches WelcomeActivity; this activity is not finished here, so it
        // stays on the back stack.
        viewModel.autoStartLive.observe(this, Observer {
            if (it == true) {
                WelcomeActivity.Launcher.start(this)
            }
        })

        observeFailure(viewModel.failureLiveData, ::handleFailure)

        val navController = fragment.findNavController()
        // The listener fires for the initial destination too, so the toolbar is set up on first
        // display as well as on each later move.
        navController.addOnDestinationChangedListener { controller, destination, _ ->
            toolbar.apply {
                // Clearing these first keeps the previous destination's title, logo or icon from
                // leaking into the new one.
                title = null
                logo = null
                navigationIcon = null

                visibility = View.VISIBLE
                setNavigationIcon(R.drawable.ic_previous2)
                setNavigationOnClickListener {
                    // navigateUp returns false when the controller cannot go up, as on the start
                    // destination, so the tap closes the activity instead of doing nothing.
                    if (!controller.navigateUp()) finish()
                }
                // The listed destinations only swap the arrow for a close icon; the click still
                // goes up or finishes exactly as set above.
                when (destination.id) {
                    R.id.cardRenameFragment,
                    R.id.searchSatellitesFragment,
                    R.id.satelliteSearchFailFragment,
                    R.id.satellitePairingFragment,
                    R.id.FAQFragment,
                    R.id.cardAddFragment,
                    R.id.satellitePairingFailFragment,
                    R.id.enterBackendURLProviderFragment,
                    R.id.enterAPNProviderFragment
                    -> {
                        setNavigationIcon(R.drawable.ic_close)
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val localizedInflater = Sydalio.wrapMenuInflater(this, menuInflater)
        localizedInflater.inflate(R.menu.menu_info, menu)
        // The menu is inflated through the wrapped inflater and then passed to localizeMenu with
        // the same menu resource, so item titles come from Sydalio.
        Sydalio.localizeMenu(localizedInflater, R.menu.menu_info, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_info_btn) {
            // After navigating, control still falls through to super, so the method returns
            // super's result rather than true.
            fragment.findNavController().navigate(FaqDirections.globalAction())
        }
        return super.onOptionsItemSelected(item)
    }

    private fun finishIfTrue(event: Boolean?) {
        event?.takeIf { it }?.let { finish() }
    }

    fun handleFailure(failure: Failure?) {
        // Failures are compared by equality against the single RetryableFailure value; any other
        // failure reaching this method shows nothing.
        if (failure == BaseViewModel.RetryableFailure) {
            DialogPresenter(this).apply {
                // The lambda calls retryConnection; the tertiary action restarts at
                // WelcomeActivity without finishing this activity.
                showDialog(Event(DialogFactory.connectionErrorDialog { viewModel.retryConnection() }.apply {
                    setTertiaryAction {
                        WelcomeActivity.Launcher.start(this@ChargerDetailActivity)
                    }
                }))
            }
        }
    }
}
