/*
 * Exposes a bound read-only property as a zero-argument reference. Kind 0 reads a SessionManager's
 * layoutDirection, and any other kind reads a ValueHolder's value.
 */
package app.dispatch

import app.state.ValueHolder
import kotlin.jvm.internal.PropertyReference0Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KCallable

class PropertyReferenceAdapter(
    flags: Int,
    val kind: Int,
    owner: Class<*>,
    boundReceiver: Any?,
    name: String,
    signature: String,
) : PropertyReference0Impl(boundReceiver, owner, name, signature, flags) {
    public override fun computeReflected(): KCallable<*> =
        Reflection.property0(this)

    /**
     * invoke and get return the same value. The reflective form comes from Reflection.property0.
     */
    override fun invoke(): Any? =
        get()

    override fun get(): Any? =
        when (kind) {
            0 -> (receiver as SessionManager).layoutDirection
            else -> (receiver as ValueHolder).value
        }
}
