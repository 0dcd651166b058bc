/*
 * Contract that the activation handlers drive: it shows steps, titles, status and messages,
 * toggles retry, hides progress, and finishes with a result code plus optional errors.
 */
package app.ui.activation.mvp.actions

import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import app.ui.holder.Bindable

interface ActivationView : Bindable {

    fun showStep(step: ActivationPresenter.Step)

    fun finishWithResult(resultCode: Int, errors: Errors?)

    fun showMessage(content: String)

    fun showTitle(stringResource: Int)

    fun showStatus(progressResource: Int)

    fun setRetryEnabled(retryEnabled: Boolean)

    fun hideProgress()

    fun showAuthentication()

    fun clearMessage()
}
