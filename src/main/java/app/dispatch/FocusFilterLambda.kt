/*
 * Wraps a focus request's direction as a one-argument function that asks ResponseHandler to focus
 * the given FocusTarget. It yields true when that call returns null.
 */
package app.dispatch

import app.alert.ApiRequest
import app.alert.FocusTarget
import app.alert.ResponseHandler
import kotlin.jvm.internal.Lambda

class FocusFilterLambda(val req: ApiRequest, val kind: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(event: Any?): Any? =
        when (kind) {
            0 -> ResponseHandler.requestTargetFocus(event as FocusTarget, req.value) ?: true
            else -> ResponseHandler.requestTargetFocus(event as FocusTarget, req.value) ?: true
        }
}
