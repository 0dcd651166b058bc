/*
 * Rx action that accepts a possibly null JsonObject and does nothing with it.
 */
package app.launch

import com.google.gson.JsonObject
import rx.functions.Action1

object EmptyJsonAction : Action1<JsonObject?> {
    override fun call(jsonObject: JsonObject?) {
    }
}
