/*
 * Shows the first-run welcome screen or skips it. On creation the activity asks its view model
 * whether this is a first startup and waits for the answer on startupResult. A true result opens
 * BTConnectActivity with a fade and closes this screen; false inflates the welcome layout and
 * fills in its Bluetooth and Wi-Fi rows. The Next button posts true back through the view model,
 * so both the skip path and the manual path leave through the same observer.
 */
package com.sellaza.evboxconnect.presentation.features.welcome

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.lifecycle.Event
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class WelcomeActivity : AppCompatActivity() {

    companion object Launcher {
        /**
         * Opens a new welcome screen from any activity. NEW_TASK with CLEAR_TOP clears activities
         * above an existing WelcomeActivity, and the caller is finished so it is not left behind.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, WelcomeActivity::class.java)
                .apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
            activity.startActivity(intent)
            activity.finish()
        }
    }

    private val viewModel: WelcomeViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribing before checkFirstStartup guarantees the answer is caught. No layout is set
        // here; continueToNextScreen decides whether one is needed.
        observe(viewModel.startupResult, ::continueToNextScreen)

        viewModel.checkFirstStartup()
    }

    private fun setupViews() {
        // Both info rows use the same child ids, so each lookup runs inside apply on its row view.
        // There findViewById resolves against that row, not the whole activity.
        findViewById<View>(R.id.welcome_info_bt).apply {
            Sydalio.setText(
                findViewById<TextView>(R.id.connection_text),
                Sydalio.getString(R.string.onboarding_bluetooth_title, "")
            )

            findViewById<ImageView>(R.id.connection_icon).setImageResource(R.drawable.ic_bluetooth_small)
        }

        findViewById<View>(R.id.welcome_info_wifi).apply {
            Sydalio.setText(
                findViewById<TextView>(R.id.connection_text),
                Sydalio.getString(R.string.onboarding_wifi_title, "")
            )

            findViewById<ImageView>(R.id.connection_icon).setImageResource(R.drawable.ic_wifi_four)
        }

        findViewById<ActionButton>(R.id.welcome_next).setOnClickListener {
            viewModel.postStartupResult(true)
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(Sydalio.createLocalizer(newBase))
    }

    private fun continueToNextScreen(event: Event<Boolean>?) {
        // A null event or a null take() result leaves the screen unchanged.
        event?.take()?.let {
            if (it) {
                startActivity(
                    Intent(this, BTConnectActivity::class.java)
                )

                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

                finish()
            } else {
                setContentView(R.layout.activity_welcome)
                setupViews()
            }
        }
    }
}
