/*
 * Reports whether the device has a data connection by combining the telephony data state with the
 * active network's status. Each query reads the system services again, and nothing is cached
 * between calls. initialize registers a receiver for connectivity broadcasts on the shared
 * application context and runs one check immediately. Callers reach the checker through the
 * replaceable static instance, which tests can swap.
 */
package com.lordador.securityapp.app.data.api;

import static app.shared.SharedContext.applicationContext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkStatus {

	public static BroadcastReceiver wifiBroadcastReceiver;
	/**
	 * setTestInstance replaces this, and every caller that goes through getInstance then gets the
	 * substitute.
	 */
	public static NetworkStatus instance = new NetworkStatus();

	public static void setTestInstance(NetworkStatus customInstance) {
		instance = customInstance;
	}

	public static NetworkStatus getInstance() {
		return instance;
	}

	public boolean internetAvailable() {
		return checkForChangedInternetAvailableState();
	}

	/**
	 * Needs the shared application context to be set; each call registers a further receiver and
	 * overwrites the stored reference.
	 */
	public static void initialize() {
		wifiBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// Intents other than connectivity changes are ignored, even though the filter
				// admits only that action.
				if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
					return;

				checkForChangedInternetAvailableState();
			}
		};

		final IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		applicationContext.registerReceiver(wifiBroadcastReceiver, filter);
		checkForChangedInternetAvailableState();
	}

	/**
	 * A failure while querying telephony or connectivity counts as "not connected" for that source
	 * instead of propagating.
	 */
	public static Boolean checkForChangedInternetAvailableState() {
		boolean internetAvailableTemp = false;

		boolean internetAvailableTempMobile = false;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) applicationContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				int state = telephonyManager.getDataState();
				internetAvailableTempMobile = state == TelephonyManager.DATA_CONNECTED;
			}
		} catch (Throwable ignored) {
		}

		ConnectivityManager conMan = (ConnectivityManager) applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = null;

		try {
			activeNetwork = conMan.getActiveNetworkInfo();
		} catch (Exception ignored) {
		}

		if (activeNetwork != null) {
			internetAvailableTemp = activeNetwork.isConnected()
					|| activeNetwork.isConnectedOrConnecting();
		}

		// Either source is enough: with Wi-Fi off but mobile data in DATA_CONNECTED the result is
		// true.
		if (internetAvailableTemp || internetAvailableTempMobile) {
			return true;
		}
		return false;
	}

}
