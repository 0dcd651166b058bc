/*
 * Installs the layout's toolbar as the action bar and links the activity to the Session while it
 * is started. Between onStart and onStop the activity is the session's callback. onError answers
 * any error report by notifying the session's timeout listener on the UI thread and never reads
 * the errors argument.
 */
package com.lordador.securityapp.app.components.base

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView
import app.callback.ErrorListener
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.Errors

abstract class BaseActivityWithToolbar : BaseActivity(), ErrorListener
{
        override fun onError(errors: Errors?)
        {
                // runOnUiThread runs SessionNotifier at once when called on the UI thread and
                // posts it from any other thread. Nothing happens when no timeout listener is set.
                runOnUiThread(SessionNotifier)
        }

        open protected fun showTitleResource(textId: Int)
        {
                findViewById<TextView>(R.id.toolbarTitle).setText(textId)
        }

        open protected fun showTitleText(value: String)
        {
                findViewById<TextView>(R.id.toolbarTitle).text = value
        }

        object SessionNotifier : Runnable {
                override fun run() {
                        // notify listener of session timeout
                        Session.getInstance().timeoutListener?.onTimeout()
                }
        }

        override fun onPostCreate(savedInstanceState: Bundle?)
        {
                super.onPostCreate(savedInstanceState)

                // onPostCreate runs after the subclass's onCreate has set the content view, so
                // R.id.toolbar can be found here.
                val toolbar = findViewById<Toolbar>(R.id.toolbar)
                setSupportActionBar(toolbar)

                supportActionBar?.elevation = 0f
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                // The built-in title is blanked because showTitleResource and showTitleText write
                // titles into the toolbarTitle text view.
                supportActionBar?.setTitle("")
        }

        override fun onStart()
        {
                super.onStart()
                Session.getInstance().sessionCallback = this
        }

        override fun onStop()
        {
                super.onStop()
                val session = Session.getInstance()
                // The next activity's onStart runs before this one's onStop. Clearing the callback
                // only while it is still this activity keeps that newer registration intact.
                if (session.sessionCallback === this)
                {
                        session.sessionCallback = null
                }
        }
}
