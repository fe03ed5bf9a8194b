/*
 * Acts as a Kotlin function reference whose invoke passes previewState to AppScreenKt.clearPending
 * and returns Unit. The constructor arguments only supply reference metadata.
 */
package app.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

class PreviewCollapser(val previewState: R.X_2<*>) : FunctionReferenceImpl(
    0,
    kotlin.jvm.internal.l_2::class.java,
    "collapseActivePreview",
    "AndCodeApp\$collapseActivePreview(Landroidx/compose/runtime/MutableState;)V",
    0
), () -> Any? {

    override fun invoke(): Any? {
        AppScreenKt.clearPending(previewState)
        return Unit
    }
}
