/*
 * Hosts the Wi-Fi flow: a navigation fragment supplies the screens, while this activity owns the
 * toolbar, options menu, loading overlay and failure dialogs. Each destination change resets the
 * toolbar to a close icon that finishes the activity. The FAQ destinations then switch to
 * navigating up, and onboarding switches to a back-arrow icon. The view model drives loading
 * state, alerts and failures through observed live data. A retryable failure offers a refresh or a
 * restart from the welcome screen.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.ui.components.DialogFactory.connectionErrorDialog
import com.sellaza.evboxconnect.ui.components.DialogPresenter
import com.sellaza.evboxconnect.ui.components.LoadingController
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.observeFailure
import com.sellaza.evboxconnect.presentation.features.faq.FaqDirections
import com.sellaza.evboxconnect.presentation.features.welcome.WelcomeActivity
import com.sellaza.evboxconnect.presentation.common.lifecycle.Event
import kotlinx.android.synthetic.main.activity_wifi.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class WifiActivity : AppCompatActivity() {
    /**
     * Every exit, including the toolbar close button and WelcomeActivity.start, passes through
     * here, so the fade transition is applied after super.finish().
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private val viewModel: WifiViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wifi)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        fragment.findNavController().run {
            addOnDestinationChangedListener { controller, destination, _ ->
                toolbar.navigationIcon = null
                // Runs on every destination change and resets icon, title and click handler first,
                // so a previous destination's settings never carry over. The cases below override
                // only what differs.
                toolbar.title = null
                toolbar.setNavigationIcon(R.drawable.ic_close)
                toolbar.setNavigationOnClickListener { finish() }

                when (destination.id) {
                    // On the onboarding step only the icon changes; the back arrow still finishes
                    // the whole activity.
                    R.id.wifiOnboardingFragment ->
                        toolbar.setNavigationIcon(R.drawable.ic_previous2)
                    R.id.FAQDetailFragment -> {
                        toolbar.setNavigationIcon(R.drawable.ic_previous2)
                        toolbar.logo = null
                        // On FAQ screens the navigation button pops the nav back stack instead of
                        // closing the flow.
                        toolbar.setNavigationOnClickListener { controller.navigateUp() }
                    }
                    R.id.FAQFragment ->
                        toolbar.setNavigationOnClickListener { controller.navigateUp() }
                }
            }
        }
        // The controller shows or hides the loader views according to the view model's loading
        // flag.
        LoadingController(loader_view, main_loader_animation).also {
            observe(viewModel.loadingLiveData, it::setLoading)
        }

        observeFailure(viewModel.failureLiveData, ::handleFailure)

        observe(viewModel.showAlert, DialogPresenter(this)::showDialog)
    }

    fun handleFailure(failure: Failure?) {
        // Only the shared retryable failure produces a dialog here; any other failure passes
        // without a visible reaction.
        if (failure == BaseViewModel.RetryableFailure) {
            DialogPresenter(this).showDialog(
                Event(
                    connectionErrorDialog {
                        // The dialog's main action retries through the view model.
                        viewModel.refresh()
                    }.also {
                        // The tertiary action restarts at the welcome screen, and
                        // WelcomeActivity.start finishes this activity.
                        it.setTertiaryAction {
                            WelcomeActivity.start(this)
                        }
                    }
                )
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu is inflated through the wrapped inflater and then localized, so item titles
        // follow the localized resources.
        Sydalio.wrapMenuInflater(this, menuInflater)
            .apply {
                inflate(R.menu.menu_info, menu)
                Sydalio.localizeMenu(this, R.menu.menu_info, menu)
            }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // A global action reaches the FAQ from any current destination. The superclass result
            // is still returned afterwards.
            R.id.menu_info_btn -> fragment.findNavController().navigate(FaqDirections.globalAction())
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Sydalio.createLocalizer(newBase))
    }
}
