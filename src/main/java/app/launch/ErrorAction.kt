/*
 * Rx error action that passes each throwable, possibly null, to LaunchWorkflow.handleTokenError
 * together with its workflow.
 */
package app.launch

import rx.functions.Action1

internal class ErrorAction<T>(private val workflow: LaunchWorkflow) : Action1<Throwable?> {

    override fun call(throwable: Throwable?) {
        LaunchWorkflow.handleTokenError(workflow, throwable)
    }
}
