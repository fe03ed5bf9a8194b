/*
 * Wraps a descriptor builder and runs it only when a forwarded member, such as kind, name or
 * element info, is first read. The built delegate is then reused for every later call.
 */
package app.serial

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind

/**
 * A descriptor that builds its delegate on first use and forwards to it.
 */
@OptIn(kotlinx.serialization.SealedSerializationApi::class)
internal class LazyDescriptor(deferred: () -> SerialDescriptor) : SerialDescriptor {
    /**
     * `lazy` in its default synchronized mode runs `deferred` at most once, even when first reads
     * happen concurrently.
     */
    private val original: SerialDescriptor by lazy(deferred)
    override val kind: SerialKind get() = original.kind
    override fun getElementIndex(name: String): Int = original.getElementIndex(name)
    override val serialName: String get() = original.serialName
    override val elementsCount: Int get() = original.elementsCount
    override fun getElementName(index: Int): String = original.getElementName(index)
    /**
     * Annotations, nullability and the inline flag are fixed values here and are not forwarded, so
     * reading them never triggers the build.
     */
    override val annotations: List<Annotation> get() = emptyList()
    override val isNullable: Boolean get() = false
    override fun getElementAnnotations(index: Int): List<Annotation> = original.getElementAnnotations(index)
    override val isInline: Boolean get() = false
    override fun getElementDescriptor(index: Int): SerialDescriptor = original.getElementDescriptor(index)
    override fun isElementOptional(index: Int): Boolean = original.isElementOptional(index)
}
