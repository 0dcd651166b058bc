/*
 * Callback contract reporting an authentication step's failure, with a nullable exception, or its
 * completion.
 */
package app.login.callback

interface AuthCallback {
    fun onError(e: Exception?)
    fun onComplete()
}
