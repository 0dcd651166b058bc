/*
 * Maps server notification type strings to enum constants; fromString scans them in declaration
 * order, matches ignoring case, and returns null for unknown or null input.
 */
package com.lordador.securityapp.app.data.api.model

enum class NotificationType(var value: String) {
    SecureTAN("PUSH_TAN"),
    OTP("ONE_TIME_PIN"),
    SecureTANDeactivation("PTAN_DEACTIVATION"),
    TanStatus("tan_status");

    companion object {
        fun fromString(input: String?) : NotificationType? {
            NotificationType.values().forEach{ type ->
                if(type.value.equals(input, ignoreCase = true)){
                    return type
                }
            }
            return null
        }
    }
}
