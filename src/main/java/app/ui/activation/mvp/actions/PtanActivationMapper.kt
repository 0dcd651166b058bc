/*
 * Turns the previous result into the PTAN activation call. The device registration id goes into a
 * push request listing "PUSH_TAN" and "ONE_TIME_PIN", which is sent with the stored pin and the
 * presenter's gesture. The returned observable comes straight from the authentication service.
 */
package app.ui.activation.mvp.actions

import com.lordador.securityapp.app.data.api.AuthenticationService
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.DeviceRegistration
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import rx.Observable
import rx.functions.Func1

internal class PtanActivationMapper(private val presenter: ActivationPresenter, private val pin: String) : Func1<Any, Observable<DeviceRegistration>> {
    override fun call(refreshResult: Any?): Observable<DeviceRegistration> {
        // A null or non-String result makes this cast throw.
        val devRegId = refreshResult as String
        val serviceFactory = ServiceFactory.getServiceFactory()
        val service = serviceFactory.authenticationService
        val request = AuthenticationService.PTANActivationRequest(pin, AuthenticationService.PushRequest(devRegId, arrayOf("PUSH_TAN", "ONE_TIME_PIN")), presenter.gesture)
        return service.activatePTAN(request)
    }
}
