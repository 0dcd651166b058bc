/*
 * Describes user information read from JSON by Gson, with nested authentication and pushTAN
 * objects. The accessors turn raw codes and strings into enums through each enum's fromInt or
 * fromString, which fall back to a default value. Some accessors dereference authentication with
 * !! and throw when it is absent, while others treat an absent object as "not set" or do nothing.
 * The setters write enum values back into the nested authentication fields.
 */
package com.lordador.securityapp.app.data.api.model

import com.lordador.securityapp.app.utils.AndroidUtils
import com.google.gson.annotations.SerializedName

/**
 * User information returned by the server: authentication settings,
 * migrated software and pushTAN status.
 */

open class UserInfo {

    /**
     * The initializer gives the greeting used when the JSON omits this field.
     */
    @SerializedName("greetingText")
    var greetingText = "Willkommen"
        internal set

    @SerializedName("authentication")
    open var authentication: Authentication? = null

    @SerializedName("migratedSoftware")
    open var migratedSoftware: MigratedSoftware? = null

    @SerializedName("pushTAN")
    private var pushTAN: PushTAN? = null


    class MigratedSoftware {
        var softwareName: String? = null
        var softwareVersion: String? = null
    }

    /**
     * Requires authentication to be non-null. A null status code maps to NotSet.
     */
    open fun getFingerprintStatus(): LoginVariantStatusCode {
        return LoginVariantStatusCode.fromInt(this.authentication!!.appFingerprintStatusCode)
    }

    /**
     * Unlike setGestureStatus, this does nothing when authentication is null.
     */
    open fun setFingerprintStatus(code: LoginVariantStatusCode) {
        if (this.authentication != null) {
            this.authentication!!.appFingerprintStatusCode = code.value
        }
    }

    open fun setGestureStatus(code: LoginVariantStatusCode) {
        authentication!!.appGestureStatusCode = code.value
    }


    open fun getGestureStatus(): LoginVariantStatusCode {
        return if (this.authentication != null) {
            LoginVariantStatusCode.fromInt(this.authentication!!.appGestureStatusCode)
        } else {
            LoginVariantStatusCode.NotSet
        }
    }

    /**
     * Returns true when authentication, or its variant, is null or empty. For example, "PIN" gives
     * true, while "xyz" and "unknown" both resolve to Unknown and give false.
     */
    open fun hasLoginVariant(): Boolean {

        // A stored login variant that maps to no known mode counts as missing
        return if (this.authentication != null) {
            if (!AndroidUtils.isEmpty(this.authentication!!.appLoginVariant)) {
                getAuthenticationMode() != AuthenticationMode.Unknown
            } else true
        } else {
            true
        }

    }

    open fun hasGesture(): Boolean {
        // Comparing with true makes a null flag count as false.
        return this.authentication!!.hasGesture == true
    }

    open fun hasFingerprint(): Boolean {
        return this.authentication!!.hasFingerprint == true
    }

    open fun isPushTANActivated(): Boolean {
        // Only status code 1 counts as activated.
        return this.serverStatus == StatusCode.Active
    }

    open fun setAuthenticationMode(mode: AuthenticationMode) {
        this.authentication!!.appLoginVariant = mode.value
    }

    open fun getAuthenticationMode(): AuthenticationMode {
        // A present variant is resolved case-insensitively, so "pin" becomes PIN.
        if (this.authentication != null && this.authentication!!.appLoginVariant != null) {
            return AuthenticationMode.fromString(this.authentication!!.appLoginVariant)
        }
        return AuthenticationMode.Unknown
    }

    open val serverStatus: StatusCode
        get() {
            // A missing pushTAN object or missing code yields Unknown. A code that matches no
            // entry, such as 5, yields NotRegistered through fromInt.
            if (this.pushTAN != null && this.pushTAN!!.statusCode != null) {
                return StatusCode.fromInt(this.pushTAN!!.statusCode)
            }
            return StatusCode.Unknown
        }

    inner class PushTAN {
        @SerializedName("statusCode")
        internal var statusCode: Int? = null
    }

    open inner class Authentication {

        @SerializedName("appFingerprintStatusCode")
        internal var appFingerprintStatusCode: Int? = null

        @SerializedName("appGestureStatusCode")
        internal var appGestureStatusCode: Int? = null

        @SerializedName("appLoginVariant")
        internal var appLoginVariant: String? = null

        @SerializedName("hasFingerprint")
        internal var hasFingerprint: Boolean? = null

        @SerializedName("hasGesture")
        internal var hasGesture: Boolean? = null

    }

    enum class StatusCode(var value: Int) {

        NotRegistered(0),
        Active(1),
        Deactivated(2),
        Registered(3),
        EarMarked(4),
        Unknown(999);


        companion object {

            /**
             * Both a null code and an unmatched code fall back to NotRegistered, not Unknown.
             */
            fun fromInt(integer: Int?): StatusCode {
                for (e in StatusCode.values()) {
                    if (integer != null && e.value == integer) {
                        return e
                    }
                }
                return NotRegistered
            }
        }
    }

    enum class LoginVariantStatusCode(var value: Int) {

        Initial(0),
        Active(1),
        Locked(9),
        NotSet(-1);

        /**
         * Only Initial and Active count as set, so Locked and NotSet return false.
         */
        val isSet: Boolean
            get() = this == LoginVariantStatusCode.Initial || this == LoginVariantStatusCode.Active

        companion object {

            /**
             * Both a null code and an unmatched code, such as 5, give NotSet.
             */
            fun fromInt(integer: Int?): LoginVariantStatusCode {
                if (integer == null) {
                    return LoginVariantStatusCode.NotSet
                }

                for (e in LoginVariantStatusCode.values()) {
                    if (e.value == integer) {
                        return e
                    }
                }
                return LoginVariantStatusCode.NotSet
            }
        }
    }


    enum class AuthenticationMode(var value: String) {
        Unknown("unknown"),
        Gesture("GESTURE"),
        FingerPrint("FINGERPRINT"),
        PIN("PIN"),

        AppPassword("PASSWORD");

        companion object {

            /**
             * Matching ignores case, so "gesture" gives Gesture. A null string matches nothing and
             * gives Unknown.
             */
            fun fromString(string: String?): AuthenticationMode {
                for (e in AuthenticationMode.values()) {
                    if (e.value.equals(string, true)) {
                        return e
                    }
                }
                return Unknown
            }
        }
    }


}
