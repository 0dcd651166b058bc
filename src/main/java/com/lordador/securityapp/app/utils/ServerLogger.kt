/*
 * Log entries are built from the fixed levels, codes and message texts and posted through the
 * server log service on the IO scheduler. A failure while the call is being set up, or an error
 * the stream reports later, ends in the same fallback.
 */
package com.lordador.securityapp.app.utils

import android.util.Log
import com.lordador.securityapp.app.data.api.ServerLogService
import com.lordador.securityapp.app.data.api.ServiceFactory
import rx.schedulers.Schedulers

/**
 * Sends app events to the server's log; where that fails, they go to the device log.
 */
class ServerLogger {

    enum class Level { INFO, Error }

    enum class Code { AppSignatureInvalid, AppStateReset, BackendResponse, PushSystem, RootedDevice }

    enum class Message(val text: String) {
        AppDeactivationPush("app deactivated by push"),
        InvalidAppState("invalid app state"),
        UserChangeTriggered("user change triggered"),
        UserDeleted("user deleted");

        /**
         * Each detail goes through toString, so null details still appear. For example,
         * getString(UserDeleted, 7, null) gives "user deleted: 7: null", and with no details the
         * result is just the text.
         */
        companion object {
            /** The message's text followed by the details, each after a colon. */
            @JvmStatic
            fun getString(message: Message, vararg details: Any?): String =
                    (listOf(message.text) + details.map { it.toString() }).joinToString(": ")
        }
    }

    companion object COMPANION {
        private const val TAG = "ServerLogger"

        /**
         * Returns once the call is subscribed, without waiting for the server. The entry carries
         * the enum names, so renaming a constant changes what the server records.
         */
        fun logWithFallback(level: Level, code: Code, text: String) {
            try {
                ServiceFactory.getServiceFactory().serverLogService
                        .log(ServerLogService.LogEntry(level.name, code.name, text))
                        .subscribeOn(Schedulers.io())
                        .subscribe({}, { fallback(level, code, text, it) })
            } catch (e: Exception) {
                // Catches failures while getting the service or building the call, which happen
                // before a stream exists to report them.
                fallback(level, code, text, e)
            }
        }

        private fun fallback(level: Level, code: Code, text: String, cause: Throwable) {
            // Writes at warning level with the cause appended; the entry is not sent again.
            Log.w(TAG, "$level $code $text (not sent: $cause)")
        }
    }
}
