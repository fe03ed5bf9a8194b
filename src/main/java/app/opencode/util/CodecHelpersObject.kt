package app.opencode.util

import androidx.compose.runtime.Composer
import app.chat.StringRes
import com.google.crypto.tink.config.internal.TinkFipsUtil

/**
 * Small helpers the compiled code calls as one step: composer group moves, remembered values,
 * string building and parameter checks.
 */
object CodecHelpers {
    /** Sets a layout node's key hash when it is new or the hash changed. */
    @JvmStatic
    fun <T> setCompositeKeyHash(keyHash: Int, composer: Composer, value: Int, set: T.(Int) -> Unit) {
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            composer.updateRememberedValue(keyHash)
            composer.apply(value, set)
        }
    }

    @JvmStatic
    fun <T> writeMessageField(keyHash: Int, composer: Composer, value: Int, set: T.(Int) -> Unit) =
        setCompositeKeyHash(keyHash, composer, value, set)

    /** Closes the current replace group, opens the one keyed [key] and reads its first slot. */
    @JvmStatic
    fun endReplaceGroupThenRemembered(key: Int, composer: Composer): Any? {
        composer.endReplaceGroup()
        composer.startReplaceGroup(key)
        return composer.rememberedValue()
    }

    @JvmStatic
    fun endGroupThenRemembered(key: Int, composer: Composer, isNode: Boolean): Any? = endReplaceGroupThenRemembered(key, composer)

    @JvmStatic
    fun readObjectFlagged(key: Int, composer: Composer, isNode: Boolean): Any? = endReplaceGroupThenRemembered(key, composer)

    /** The string resource [id], read inside its own replace group keyed [key]. */
    @JvmStatic
    fun readStringField(composer: Composer, key: Int, id: Int, resolver: Composer, isNode: Boolean): String {
        composer.startReplaceGroup(key)
        val text = StringRes.resolve(id, resolver)
        composer.endReplaceGroup()
        return text
    }

    /** An exhaustive `when` that matched nothing: its empty group, then the error to throw. */
    @JvmStatic
    fun noWhenBranchMatched(key: Int, composer: Composer, isNode: Boolean): NoWhenBranchMatchedException {
        composer.startReplaceGroup(key)
        composer.endReplaceGroup()
        return NoWhenBranchMatchedException()
    }

    /** The null checks of a navigation destination's two lambda parameters. */
    @JvmStatic
    fun checkTypedArgs(changed: Number, first: Any?, firstName: String, second: Any?, secondName: String) {
        requireNotNull(first) { "Parameter specified as non-null is null: $firstName" }
        requireNotNull(second) { "Parameter specified as non-null is null: $secondName" }
    }

    @JvmStatic
    fun appendIntChar(builder: StringBuilder, value: Int, end: Char): String = builder.append(value).append(end).toString()

    @JvmStatic
    fun newBuilderTwo(first: String, second: String, third: String): StringBuilder = StringBuilder(first).append(second).append(third)

    /**
     * Whether an algorithm may run under the FIPS setting: kind 1 needs no FIPS module, kind 2
     * needs BoringCrypto when only FIPS algorithms are allowed.
     */
    @JvmStatic
    fun isBoringSslFips(kind: Int): Boolean = when (kind) {
        1 -> TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS
        else -> TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_REQUIRES_BORINGCRYPTO
    }.isCompatible()
}
