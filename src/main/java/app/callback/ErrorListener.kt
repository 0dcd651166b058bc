/*
 * Callback that receives the errors of a failed call, possibly null.
 */
package app.callback

import com.lordador.securityapp.app.data.api.Errors

interface ErrorListener {
    fun onError(errors: Errors?)
}
