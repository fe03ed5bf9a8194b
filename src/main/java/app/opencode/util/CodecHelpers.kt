/*
 * Small standalone helpers. They build strings by appending to a StringBuilder, and they run short
 * GroupComposer sequences that start, end or skip a group before reading a slot, storing a value
 * or recording a change. Other helpers answer FIPS questions from MessageSet.fipsOnly, build GET
 * requests from the API clients, and create a builder or holder and hand it to a callback or
 * composer. The functions keep no state of their own; the only shared state is MessageSet's flag
 * and logger, which the two FIPS checks read.
 */
package app.opencode.util

import app.nav.AppStore
import app.nav.NavBackStackEntry
import app.cache.ComposeStateException
import app.serial.JsonElement
import app.serial.JsonElements
import app.serial.JsonFormat
import app.serial.JsonPrimitive
import app.chat.StringRes
import app.settings.SettingsMapper
import app.builders.ConfigAction
import app.config.ConfigBuilder
import app.route.RouteState
import app.runtime.GroupComposer
import app.runtime.StateHolder
import app.state.StateSource
import app.store.ChangeRecord
import app.text.TextTrimmer
import okhttp3.Request
import com.dalvaro.andcode.core.api.OpenCodeApiClient
import com.dalvaro.andcode.core.api.OpenCodeV2ApiClient
import com.dalvaro.andcode.core.api.unwrapData
import java.util.LinkedHashMap
import com.google.crypto.tink.shaded.protobuf.n_2

/**
 * Throws ClassCastException for any non-null value and returns normally only on null.
 */
fun requireNull(value: Any?) {
    if (value != null) throw ClassCastException()
}

fun StringBuilder.appendAll(a: String, b: String, c: String, d: String) {
    append(a); append(b); append(c); append(d)
}

/**
 * The order matters: it closes the current group with value, opens a group keyed by threshold, and
 * only then asks the composer whether other has changed.
 */
fun GroupComposer.writeFlagsAndCheck(value: Boolean, threshold: Int, other: AppStore): Boolean {
    this.endGroup(value)
    this.startGroup(threshold)
    return this.changed(other)
}

/**
 * x is not read. The result is true exactly when the fipsOnly flag is off.
 */
fun isConscryptDisabled(x: Int): Boolean = !MessageSet.fipsOnly.get()

/**
 * When fipsOnly is off, it returns true without touching Conscrypt. Otherwise it calls the static
 * isBoringSslFIPSBuild through reflection, and any exception, such as a missing class or method,
 * is logged and gives false.
 */
fun isBoringSslFips(x: Int): Boolean {
    if (!MessageSet.fipsOnly.get()) return true
    val fips = try {
        val clazz = Class.forName("org.conscrypt.Conscrypt")
        clazz.getMethod("isBoringSslFIPSBuild").invoke(null) as Boolean?
    } catch (e: Exception) {
        MessageSet.logger.info("Conscrypt is not available or does not support checking for FIPS build.")
        false
    }
    // The !! throws NullPointerException if the reflected call returned null.
    return fips!!
}

/**
 * Only a goes through n_2.j0; b, c and d are added unchanged, and the Int sum wraps on overflow.
 */
fun computeSizeSum(a: Int, b: Int, c: Int, d: Int): Int {
    return n_2.j0(a) + b + c + d
}

/**
 * Example: a list hash of 10 with a=2 and f=3 gives (10+2)*3 = 36. The arithmetic wraps on Int
 * overflow.
 */
fun hashCombine(a: Int, f: Int, list: List<*>): Int = (list.hashCode() + a) * f

/**
 * The builder is created before configure runs, so the callback mutates the same instance that is
 * returned.
 */
fun newConfigured(config: SettingsMapper, block: ConfigAction): ConfigBuilder {
    val b = ConfigBuilder(config)
    block.configure(b)
    return b
}

/**
 * Starts and then ends group n, and returns a new exception built with 0 without throwing it.
 */
fun newEmptyMessage(n: Int, q: GroupComposer, k: Boolean): ComposeStateException {
    q.startGroup(n); q.endGroup(k)
    return ComposeStateException(0)
}

/**
 * The new holder is stored in the composer's next slot before it is returned.
 */
fun newMessageWith(config: StateSource, unknowns: GroupComposer): StateHolder {
    val b = StateHolder(config)
    unknowns.storeValue(b)
    return b
}

/**
 * The text is parsed with the client's own json instance, and jsonBuilder is not read; unwrapData
 * is applied to the parsed element.
 */
fun parseData(client: OpenCodeV2ApiClient, jsonString: String, jsonBuilder: JsonFormat): JsonElement {
    return client.json.parseElement(jsonString).unwrapData()
}

/**
 * Skips the current group before starting group id, then returns the value in the next slot.
 */
fun readObject(id: Int, message: GroupComposer): Any? {
    message.skipGroup(); message.startGroup(id)
    return message.nextSlot()
}

/**
 * Same as readObject, except that the current group is ended with flag instead of being skipped.
 */
fun readObjectFlagged(id: Int, message: GroupComposer, flag: Boolean): Any? {
    message.endGroup(flag); message.startGroup(id)
    return message.nextSlot()
}

/**
 * Stores value under key, and name is not read. Returns the previous value for key or null; a
 * replaced key keeps its original insertion position.
 */
fun putEncoded(value: String, name: String, map: LinkedHashMap<String, JsonPrimitive>, key: String): Any? {
    return map.put(key, JsonElements.ofString(value))
}

/**
 * Example: newBuilder(5, "id") returns "id5".
 */
@JvmName("newBuilder")
fun newBuilder(num: Int, str: String) = StringBuilder(str).append(num).toString()

/**
 * Appends onto the caller's builder, which keeps the added text. Example: a builder holding "x"
 * with 7L and "y" returns "x7y".
 */
fun newBuilder(a: Long, b: String, builder: StringBuilder): String {
    builder.append(a); builder.append(b)
    return builder.toString()
}

/**
 * s is resolved against m, not against the receiver; the receiver only brackets the lookup between
 * startGroup and endGroup.
 */
fun GroupComposer.readStringField(n: Int, s: Int, m: GroupComposer, k: Boolean): String {
    this.startGroup(n)
    val result = StringRes.resolve(s, m)
    this.endGroup(k)
    return result
}

fun newBuilder(str: String, long: Long) = StringBuilder(str).append(long).toString()

fun trimmedString(s: String, value: String, obj: String) = TextTrimmer.trim(obj).toString()

/**
 * The return value is the builder's whole content, not just the two appended values.
 */
fun StringBuilder.appendFloatChar(a: Float, b: Char): String {
    append(a); append(b)
    return toString()
}

fun StringBuilder.appendIntChar(a: Int, b: Char): String {
    append(a); append(b)
    return toString()
}

fun StringBuilder.appendTwo(a: String, b: String): String {
    append(a); append(b)
    return toString()
}

/**
 * Returns the builder itself, not a String. Example: (2, "a", "b") holds "a2b".
 */
fun newBuilder(n: Int, b: String, c: String): StringBuilder {
    return StringBuilder(b).append(n).append(c)
}

fun newBuilder(str1: String, str2: String, str3: String): StringBuilder {
    val str4 = str2
    return StringBuilder(str1).append(str4).append(str3)
}

/**
 * The result is the five strings in parameter order: str1, str2, str3, str4, str5.
 */
fun newBuilder(str1: String, str2: String, str3: String, str4: String, str5: String): StringBuilder {
    val str6 = str2
    val str7 = str3
    val str8 = str4
    return StringBuilder(str1).append(str6).append(str7).append(str8).append(str5)
}

/**
 * path and the query list go to the client's requestBuilder, and the request uses the GET method.
 */
fun buildGetRequest(client: OpenCodeApiClient, path: String, query1: List<*>): Request {
    return client.requestBuilder(path, query1).get().build()
}

fun buildGetRequestV2(client: OpenCodeV2ApiClient, path: String, query1: List<*>): Request {
    return client.requestBuilder(path, query1).get().build()
}

/**
 * Marks group n first, then records value under message.
 */
fun writeMessageField(n: Int, composer: GroupComposer, message: Int, value: ChangeRecord) {
    composer.markGroup(n)
    composer.recordChange(message, value)
}

fun Number.checkTypedArgs(param1: RouteState, param2: String, param3: NavBackStackEntry, param4: String) {
    this.toInt()
}
