package com.lordador.securityapp.app.data.api.model

/**
 * The server's record of this installation's push registration. Its id is kept under
 * "deviceRegistration" and names the registration in later push token updates.
 */
class DeviceRegistration {
    var id: String = ""
}
