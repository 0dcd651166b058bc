/*
 * Lets the user set the inactivity timeout in whole minutes with a seek bar whose progress is
 * offset by minTimeoutMinutes. The fragment is its own seek bar listener, and onProgressChanged
 * turns each progress value into milliseconds, stores it in Session.cachedTimeout and writes it as
 * a string under "timeout" in SecurePreferences.
 */
package com.lordador.securityapp.app.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import app.security.SecurePreferences
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.base.BaseMenuFragment

class TimeoutSettingsFragment : BaseMenuFragment(), SeekBar.OnSeekBarChangeListener {

    override fun getMenuItemId() = 9

    override fun getTitleResId() = com.lordador.securityapp.R.string.timeout_title
    /**
     * Progress 0 means 3 minutes, so progress always equals the chosen minutes minus this value.
     */
    val minTimeoutMinutes = 3
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            com.lordador.securityapp.R.layout.fragment_timeout_settings,
            container,
            false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SeekBar>(R.id.timeout_seekbar).setOnSeekBarChangeListener(this)
        // Integer division drops leftover seconds, so 300000 ms gives 5 minutes and progress 2. A
        // stored timeout under 3 minutes gives a negative number here.
        val currentTimeoutMinutes = Session.instance.getTimeoutMillis() / 60 / 1000 - minTimeoutMinutes
        requireView().findViewById<SeekBar>(R.id.timeout_seekbar).progress = currentTimeoutMinutes
        // The direct call fills the label for the initial value and also writes that value back to
        // Session and preferences, although the user changed nothing.
        onProgressChanged(requireView().findViewById<SeekBar>(R.id.timeout_seekbar), currentTimeoutMinutes, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * This runs on every step while dragging, not only on release. For example, progress 7 shows
     * "10" and stores 600000 ms.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        requireView().findViewById<TextView>(R.id.settings_timeout_info).text = getString(
            com.lordador.securityapp.R.string.timeout_info,
            "${(minTimeoutMinutes + progress)}"
        )
        Session.instance.cachedTimeout = ((progress) + minTimeoutMinutes) * 60 * 1000
        SecurePreferences.instance.put("timeout", Session.instance.cachedTimeout.toString())
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
