/*
 * Maps TAN status strings to enum constants. fromString matches ignoring case and returns null for
 * null or unknown input, so "used" gives Used.
 */
package com.lordador.securityapp.app.data.api.model

enum class TanStatusCode(value: String) {
    Used("USED"),
    Initial("INITIAL"),
    Wrong("WRONG"),
    Expired("EXPIRED");

    var value: String = value
        internal set

    companion object{
        /**
         * Map string value to TanStatusCode object
         */
        fun fromString(input: String?): TanStatusCode?{
            values().forEach {
                if(it.value.equals(input, true)){
                    return it
                }
            }

            return null
        }
    }
}
