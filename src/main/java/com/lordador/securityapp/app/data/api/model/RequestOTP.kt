/*
 * An immutable pair of a verification value and its qualifier, compared by value as a data class.
 */
package com.lordador.securityapp.app.data.api.model

data class RequestOTP(
        val verificationValue : String,
        val verificationValueQualifier : String
)
