/*
 * Debug screen built in onCreate: each button is wired either to an inline dialog listener or to
 * one of two int-coded listener classes, DebugClickAction for state changes that need no activity
 * and DebugClickHandler for actions that do. The two simulation options write a boolean into the
 * private com.utils.simulation preferences and the migration option calls a service; each then
 * sends the user to the home screen through returnToHome, the service call only on success. The
 * screen also shows the app version and the server URL, and tapping the URL opens the environment
 * picker from showEnvironmentDialog.
 */
package com.lordador.securityapp.app.components.debug

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import app.security.SecurePreferences
import app.config.environments.ServerConfig
import app.debug.ui.DebugStatusTask
import app.debug.ui.DismissDialogListener
import app.debug.ui.EnvironmentSelectListener
import app.callback.action.showDialog
import app.shared.SharedContext
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.base.BaseActivity
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.PushNotification
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.google.gson.JsonObject
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class DebugActivity : BaseActivity() {

    private var toolbar: Toolbar? = null
    /**
     * Assigned in onCreate and used later by the load-log handler and the clear-log menu item, so
     * both rely on onCreate having run.
     */
    internal var logTextView: TextView? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.debug_layout)

        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)

        }
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The log view and its header start hidden; the LOAD_LOG_FILE case of DebugClickHandler
        // makes both visible.
        logTextView = findViewById<View>(R.id.textView) as TextView

        // hide log text
        logTextView!!.visibility = View.GONE

        // hide "Log Output"
        val logHeaderText = (findViewById<View>(R.id.logHeaderTextView))
        logHeaderText.visibility = View.GONE

        // load log file
        findViewById<View>(R.id.loadLogFile).setOnClickListener(DebugClickHandler(DebugActivity.DebugClickHandler.LOAD_LOG_FILE, this))

        // simulate rooted device
        findViewById<View>(R.id.simulateRootedDevice).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The Ok listener writes the flag and leaves; DismissRootedDialogListener only
                // dismisses the dialog.
                showDialog(this@DebugActivity, null,
                        "Die App wird beendet und beim nächsten App Start wird ein gerootetes Gerät simuliert!\n\nAchtung: Danach ist eine neue secTAN Anmeldung notwendig!",
                        "Ok",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // The flag goes to the private "com.utils.simulation" preferences;
                                // apply() writes asynchronously, then the activity leaves to the
                                // home screen.
                                val prefs = SharedContext.getSharedContext().getSharedPreferences("com.utils.simulation", Context.MODE_PRIVATE)
                                val editor = prefs.edit()
                                editor.putBoolean("simulateRootedDevice", true)
                                editor.apply()

                                // return to home
                                returnToHome(this@DebugActivity)
                            }
                        },
                        "Abbrechen",
                        DebugActivity.DismissRootedDialogListener,
                        true
                )
            }
        })

        // simulate invalid signature
        findViewById<View>(R.id.simulateInvalidAppSignature).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showDialog(this@DebugActivity, null,
                        "Die App wird beendet und beim nächsten App Start wird eine ungültige App Signature simuliert!\n\nAchtung: Danach ist eine neue secTAN Anmeldung notwendig!",
                        "Ok",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // Same preferences file as the rooted-device option but its own
                                // key, so the two flags are independent and can both end up true.
                                val prefs = SharedContext.getSharedContext().getSharedPreferences("com.utils.simulation", Context.MODE_PRIVATE)
                                val editor = prefs.edit()
                                editor.putBoolean("simulateWrongAppSignature", true)
                                editor.apply()

                                // return to home
                                returnToHome(this@DebugActivity)
                            }
                        },
                        "Abbrechen",
                        DebugActivity.DismissSignatureDialogListener,
                        true
                )
            }
        })

        // reset migration
        findViewById<View>(R.id.resetMigration).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showDialog(this@DebugActivity, null,
                        "Die App wird beendet und beim nächsten App Start muss die Migration auf die Version 2.0 erneut durchgeführt werden.",
                        "Ok",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                val bawagService = ServiceFactory.getServiceFactory().bawagService

                                // The reset request runs on the IO scheduler and its result comes
                                // back on the main thread, so returnToHome runs on the UI thread;
                                // the JSON result itself is ignored, and on error
                                // IgnoreErrorAction swallows it, leaving the user on this screen.
                                bawagService.resetMigration("1.99")
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                { result: JsonObject ->
                                                    // return to home
                                                    returnToHome(this@DebugActivity)
                                                },
                                                DebugActivity.IgnoreErrorAction
                                        )

                            }
                        },
                        "Abbrechen",
                        DebugActivity.DismissMigrationDialogListener,
                        true
                )
            }
        })

        // delete server id
        findViewById<View>(R.id.deleteServerId).setOnClickListener(DebugClickAction.deleteServerIdAction)

        // simulate fingerprint action
        findViewById<View>(R.id.simulateFingerprintError).setOnClickListener(DebugClickAction.simulateFingerprintAction)

        // open system notification settings
        findViewById<View>(R.id.showNotificationSettings).setOnClickListener(DebugClickHandler(DebugActivity.DebugClickHandler.OPEN_SYSTEM_NOTIFICATION_SETTINGS, this))

        supportActionBar!!.setTitle("Debug")
        val versionTextView = findViewById<View>(R.id.versionTextView) as TextView
        // Built up from the package info: versionName 2.1 and versionCode 42 give Version 2.1
        // (Build 42); if the package is not found the label stays at the bare prefix.
        var versionText = "Version "
        try {
            val context = SharedContext.getSharedContext()
            val pm = context.packageManager
            val packageName = SharedContext.getSharedContext().packageName
            val packageInfo = pm.getPackageInfo(packageName, 0)
            versionText += packageInfo.versionName + " (Build " + packageInfo.versionCode + ")"
        } catch (e: PackageManager.NameNotFoundException) {
        }

        versionTextView.text = versionText
        val environmentTextView = findViewById<View>(R.id.environmentTextView) as TextView
        // Shows the current server URL; tapping it opens the environment dialog through
        // DebugClickHandler.
        environmentTextView.text = ServerConfig.instance.getServerUrl()

        environmentTextView.setOnClickListener(DebugClickHandler(DebugActivity.DebugClickHandler.SELECT_ENVIRONMENT, this))
    }

    /**
     * Listener that switches on a fixed int code and holds no activity reference, so its instances
     * can live in the companion. Only the two shared companion instances are created here, so the
     * else branch, which throws NullPointerException, is not reached by them.
     */
    private class DebugClickAction(private val clickAction: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            when (clickAction) {
                DELETE_SERVER_ID -> {
                    // Session is reset before the stored device registration is removed from
                    // SecurePreferences; this screen stays open afterwards.
                    Session.reset()

                    // delete server id
                    SecurePreferences.remove("deviceRegistration")

                }

                // Only sets FingerprintHandler.initialized to true; nothing else happens on this
                // click.
                SIMULATE_FINGERPRINT_ERROR -> FingerprintHandler.initialized = true

                else -> throw NullPointerException()
            }
        }

        companion object {
            const val DELETE_SERVER_ID = 0
            const val SIMULATE_FINGERPRINT_ERROR = 1

            /**
             * Shared across all DebugActivity instances because they hold only the int code.
             */
            val deleteServerIdAction = DebugClickAction(DELETE_SERVER_ID)
            val simulateFingerprintAction = DebugClickAction(SIMULATE_FINGERPRINT_ERROR)
        }
    }

    /**
     * Listener that keeps the activity it was built for and switches on an int code; codes outside
     * the three constants throw NullPointerException.
     */
    private class DebugClickHandler

    (private val clickAction: Int, private val debugActivity: DebugActivity) : View.OnClickListener {

        override fun onClick(v: View) {
            when (clickAction) {
                LOAD_LOG_FILE -> {
                    // Reveals the log view and header, hides the tapped button so the load can be
                    // started only once per screen, then runs DebugStatusTask with this activity.
                    debugActivity.logTextView!!.visibility = View.VISIBLE

                    // show "Log Output"
                    val logText = (debugActivity.findViewById<View>(R.id.logHeaderTextView))
                    logText.visibility = View.VISIBLE

                    // hide this button
                    v.visibility = View.GONE

                    // load log file
                    DebugStatusTask(debugActivity).execute("")
                }

                // Opens the single-choice list of servers built by showEnvironmentDialog.
                SELECT_ENVIRONMENT -> showEnvironmentDialog(debugActivity)

                // Delegates to PushNotification with the activity as context.
                OPEN_SYSTEM_NOTIFICATION_SETTINGS -> PushNotification.openSystemNotificationSettings(debugActivity)

                else -> throw NullPointerException()
            }
        }

        companion object {
            const val LOAD_LOG_FILE = 0
            const val OPEN_SYSTEM_NOTIFICATION_SETTINGS = 1
            const val SELECT_ENVIRONMENT = 2
        }
    }

    /**
     * Error handler for the migration reset: any Throwable is dropped, so a failed request neither
     * crashes the app (RxJava 1 raises OnErrorNotImplementedException when no error handler is
     * given) nor leaves the screen.
     */
    private object IgnoreErrorAction : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            // do nothing
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds the debug menu items, including send and clear log.
        menuInflater.inflate(R.menu.debug_activity_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every branch falls through to the base class result; home acts like the back button,
        // sendLogFile does nothing, and clearLogFile only empties the text view, not any file.
        when (item.itemId) {
            android.R.id.home -> onBackPressed()

            R.id.sendLogFile -> {
            }

            R.id.clearLogFile -> logTextView!!.text = ""

            else -> {
            }
        }
        return super.onOptionsItemSelected(item)

    }

    companion object {
        /**
         * Three listeners with the same body, each passed to one confirmation dialog; all three
         * only dismiss it.
         */
        private val DismissRootedDialogListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

        private val DismissSignatureDialogListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

        private val DismissMigrationDialogListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

        /**
         * Starts the launcher home screen, then finishes this activity; only this activity is
         * finished, and other activities of the app are not touched here.
         */
        private fun returnToHome(activity: DebugActivity) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            // NEW_TASK together with CLEAR_TASK clears the task that receives the home activity
            // before that activity starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            activity.finish()
        }

        private fun showEnvironmentDialog(activity: DebugActivity) {
            val dialogBuilder = AlertDialog.Builder(activity)
            dialogBuilder.setTitle("Select Environment")
            // One row per server config, shown with the platform single-choice row layout; row
            // text comes from each item's toString.
            val arrayAdapter = ArrayAdapter<ServerConfig.ServerConfigBase>(activity, android.R.layout.select_dialog_singlechoice)
            arrayAdapter.addAll(ServerConfig.instance.servers)

            // cancel button
            dialogBuilder.setNegativeButton("Cancel", DismissDialogListener)

            // Preselects the current server: with servers [A, B, C] and B selected, index is 1 and
            // the second row is checked; if the selected server is not in the list, indexOf gives
            // -1 and no row is checked.
            val index = ServerConfig.instance.servers.indexOf(ServerConfig.instance.selectedServer)
            // EnvironmentSelectListener receives the activity and the same adapter that fills the
            // list, so clicked positions map onto that adapter.
            val listener = EnvironmentSelectListener(activity, arrayAdapter)
            dialogBuilder.setSingleChoiceItems(arrayAdapter, index, listener)
            dialogBuilder.create().show()
        }
    }
}
