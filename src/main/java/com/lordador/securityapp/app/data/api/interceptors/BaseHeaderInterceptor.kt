/*
 * Base OkHttp interceptor that copies each outgoing request, stamps it with client description
 * headers, lets the subclass add its own headers, then sends the rebuilt copy down the chain. The
 * user agent is computed on first use and kept in SharedContext, so later requests reuse it.
 * Because addHeaders runs after the common headers and header() replaces earlier values of the
 * same name, a subclass can override any of them.
 */
package com.lordador.securityapp.app.data.api.interceptors

import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import app.callback.action.capitalizeFirst
import app.config.environments.ServerConfig
import com.lordador.securityapp.R
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import app.shared.SharedContext

/** The abstract Base header interceptor for all interceptors in the application.
 *
 * It adds the custom client headers that are used by the server.
 *
 * In the sub classes here the client selects the API key to use.
 */

abstract class BaseHeaderInterceptor : Interceptor {

    internal abstract fun addHeaders(builder: Request.Builder, originalRequest: Request)

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val authenticationRequestBuilder = originalRequest.newBuilder()


        // The user agent is built once and then cached
        if (SharedContext.userAgent == null) {
            // Any failure while reading package info or the app name falls through to the plain
            // system agent below.
            try {
                val pm = SharedContext.getSharedContext().packageManager
                val pi = pm.getPackageInfo(SharedContext.getSharedContext().packageName, 0)
                val appName = SharedContext.getSharedContext().getString(R.string.app_name)
                // Format is the system agent, a space, then app name, slash, version code and "
                // platform/Android", e.g. "<agent> MyApp/42 platform/Android".
                SharedContext.userAgent = System.getProperty("http.agent") + " " + appName + "/" + pi.versionCode + " platform/Android"
            } catch (e: Exception) {
                SharedContext.userAgent = System.getProperty("http.agent") // in case of error, fallback to original user agent
            }

        }
        // header() replaces any value of the same name already on the request, so these values
        // take precedence over the caller's.
        authenticationRequestBuilder
            .header("User-Agent", SharedContext.userAgent ?: "")
            .header("x-lordador-language", ServerConfig.instance.language)
            .header("Accept-Language", ServerConfig.instance.language)
            .header("x-lordador-vendor-id", Settings.Secure.getString(SharedContext.getSharedContext().contentResolver, Settings.Secure.ANDROID_ID))
            .header("x-lordador-client-os", "Android")
            .header("x-lordador-client-os-version", Build.VERSION.RELEASE)
            .header("x-lordador-client-name", "Security App")
            .header("x-lordador-client-version", "2.40")
            .header("x-lordador-client-build", "" + try {
                // Looked up again on every request, unlike the cached user agent.
                SharedContext.getSharedContext().packageManager.getPackageInfo(SharedContext.getSharedContext().packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing package is sent as build "0" instead of failing the request.
                0
            })
            .header("x-lordador-client-bundle", ServerConfig.lastServerUrl)
            .header("x-lordador-client-device-model", (if (Build.MODEL.startsWith(Build.MANUFACTURER)) Build.MODEL.capitalizeFirst() else "${Build.MANUFACTURER.capitalizeFirst()} ${Build.MODEL}") + "/" + Build.DEVICE)


        // Runs last, so headers set by the subclass are applied over the common ones.
        addHeaders(authenticationRequestBuilder, originalRequest)

        // Only the rebuilt copy proceeds; the original request object is never sent.
        return chain.proceed(authenticationRequestBuilder.build())
    }

}
