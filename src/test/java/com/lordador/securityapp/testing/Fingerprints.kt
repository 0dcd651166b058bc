package com.lordador.securityapp.testing

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager

/** Plays the device's fingerprint sensor. */
object Fingerprints {

    private val sensor: ShadowFingerprintManager
        get() = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager::class.java))

    /** A sensor with one enrolled finger, which the app may use. */
    fun enable() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        shadowOf(application).grantPermissions(Manifest.permission.USE_FINGERPRINT)
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)
    }

    /** The enrolled finger on the sensor that the app listens to. */
    fun touch() {
        AppHarness.idleFor(100)
        sensor.authenticationSucceeds()
    }

    /** A finger the sensor does not recognise. */
    fun reject() {
        AppHarness.idleFor(100)
        sensor.authenticationFails()
    }
}
