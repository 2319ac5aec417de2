/*
 * Hosts a navigation graph of charger configuration screens in one activity and wires the shared
 * view model's live data to a loading overlay, dialogs, a return to the welcome screen and failure
 * handling. On each destination change the toolbar is reset, and then its navigation icon and
 * click action are rebound for that screen, so close taps can jump to fixed destinations instead
 * of popping the back stack. The options menu opens the FAQ through the hosted fragment's
 * controller. Every resume asks the view model to load devices again. The base context and the
 * menus both pass through the Sydalio localizer.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.ui.components.DialogPresenter
import com.sellaza.evboxconnect.ui.components.LoadingController
import com.sellaza.evboxconnect.ui.components.ToolbarProvider
import com.sellaza.evboxconnect.ui.components.DialogFactory.firmwareUpdateDialog
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.presentation.common.lifecycle.Event
import com.sellaza.evboxconnect.presentation.features.btconnect.features.ChargerListResultDirections
import com.sellaza.evboxconnect.presentation.features.btconnect.features.ChargerListResultValues
import com.sellaza.evboxconnect.presentation.features.btconnect.features.SecurityCodeResultDirections
import com.sellaza.evboxconnect.presentation.features.faq.FaqDirections
import com.sellaza.evboxconnect.presentation.features.welcome.WelcomeActivity
import kotlinx.android.synthetic.main.activity_btconnect.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class BTConnectActivity : AppCompatActivity(), ToolbarProvider {

    /**
     * Koin's viewModel delegate resolves lazily and scopes the instance to this activity, so it
     * survives configuration changes.
     */
    private val btConnectViewModel by viewModel<BTConnectViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_btconnect)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        // Inside with, the bare live data names are view model members, while
        // this@BTConnectActivity points the callbacks back at the activity.
        with(btConnectViewModel) {
            val loadingController = LoadingController(loader_view, main_loader_animation)
            observe(loadingLiveData, loadingController::setLoading)

            // One DialogPresenter is created here and reused for every connectionState emission.
            observe(connectionState, DialogPresenter(this@BTConnectActivity)::showDialog)

            observe(dismissEvent, this@BTConnectActivity::navigateBackToStart)

            observe(failureLiveData, this@BTConnectActivity::handleFailure)
        }

        val navController = findNavController(R.id.fragment)

        // An empty top-level set means no destination counts as top level, so every screen gets an
        // up affordance by default; the listener below overrides it.
        toolbar.setupWithNavController(
            navController = navController,
            configuration = AppBarConfiguration(
                topLevelDestinationIds = setOf()
            )
        )

        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            // Reset the toolbar before applying destination-specific navigation
            toolbar.title = null
            toolbar.logo = null
            // This is the default for any destination not matched below: a close icon that
            // navigates up.
            toolbar.setNavigationIcon(R.drawable.ic_close)
            toolbar.setNavigationOnClickListener { controller.navigateUp() }
            when (destination.id) {
                // Start configuration and the cached charger list hide the icon and install an
                // empty listener, so the area does nothing.
                R.id.startConfigurationFragment -> {
                    toolbar.navigationIcon = null
                    toolbar.setNavigationOnClickListener { }
                }
                // Close jumps straight to the fetching screen instead of popping back.
                R.id.chargerListFragment -> {
                    toolbar.setNavigationOnClickListener { controller.navigate(R.id.fetchingFragment) }
                }
                R.id.chargerListResult -> {
                    toolbar.setNavigationOnClickListener {
                        controller.navigate(
                            ChargerListResultDirections
                                .actionToCacheList()
                        )
                    }
                }
                R.id.securityCodeFragment -> {
                    toolbar.setNavigationOnClickListener { controller.navigate(R.id.chargerCacheListFragment) }
                }
                R.id.securityCodeResult -> {
                    // The "listResult" argument is read as a Serializable. Only SUCCESS or
                    // WRONG_PIN rebind close to the cached-charger selection; any other value or a
                    // missing one keeps the default navigateUp.
                    val listResult = arguments?.getSerializable("listResult")
                    if (listResult == ChargerListResultValues.SUCCESS || listResult == ChargerListResultValues.WRONG_PIN) {
                        toolbar.setNavigationOnClickListener {
                            controller.navigate(SecurityCodeResultDirections.actionSecurityCodeResultToSelectCachedChargerFragment())
                        }
                    }
                }
                R.id.FAQDetailFragment -> {
                    // Only the icon changes here; the tap still uses the navigateUp set during the
                    // reset.
                    toolbar.setNavigationIcon(R.drawable.ic_previous2)
                }
                R.id.chargerCacheListFragment -> {
                    toolbar.navigationIcon = null
                    toolbar.setNavigationOnClickListener { }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The same menu resource is first inflated through the wrapped inflater and then passed to
        // localizeMenu.
        val inflater = Sydalio.wrapMenuInflater(this, menuInflater)
        inflater.inflate(R.menu.menu_info, menu)
        Sydalio.localizeMenu(inflater, R.menu.menu_info, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_info_btn -> {
                // If no fragment is hosted in R.id.fragment, the safe calls skip navigation. The
                // result of super is returned either way.
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment)
                fragment?.findNavController()?.navigate(FaqDirections.globalAction())
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first resume after onCreate and again on every return to the foreground.
        btConnectViewModel.loadDevices()
    }

    fun handleFailure(failure: Failure?) {
        when (failure) {
            // Only RetryableFailure is acted on; its dialog's tertiary action starts
            // WelcomeActivity. Null and all other failures are ignored.
            BaseViewModel.RetryableFailure -> {
                DialogPresenter(this).showDialog(Event(firmwareUpdateDialog("").apply {
                    setTertiaryAction {
                        WelcomeActivity.start(this@BTConnectActivity)
                    }
                }))
            }
            else -> {
            }
        }
    }

    private fun navigateBackToStart(navigateBack: Boolean?) {
        // A null emission returns early and false does nothing. Only true starts WelcomeActivity,
        // and this activity is not finished here.
        navigateBack ?: return
        if (navigateBack) {
            WelcomeActivity.start(this)
        }
    }

    /**
     * Looks the toolbar up by id on each call.
     */
    override fun getToolbar(): Toolbar = findViewById(R.id.toolbar)

    override fun attachBaseContext(newBase: Context?) {
        // The context is wrapped before super, so resources reached through this activity go
        // through the localizer.
        val localizer = Sydalio.createLocalizer(newBase)
        super.attachBaseContext(localizer)
    }
}
