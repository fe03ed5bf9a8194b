/*
 * Wraps one target object and implements many interfaces over it; each method casts target to the
 * single type it needs, so only the methods matching the target picked at construction can run,
 * and the rest fail with ClassCastException. The constructors choose that target: a supplied
 * object, a new container picked by a kind code, or a ViewModel provider holder. The methods cover
 * ProfileInstaller result logging, text offset mapping, selection dragging, keyboard shortcut
 * mapping, and a key-to-scope multimap stored in p.D_2. They also include an OkHttp callback that
 * resumes a continuation with response bytes, and DNS-SD service discovery flows.
 */
package app.speech

import A.D_2
import android.os.Build
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.profileinstaller.ProfileInstallReceiver
import app.net.BodyReader
import app.settings3.ServiceCallback
import app.ui.DiscoverServicesBlock
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.io.Serializable
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

class ProxyHolder : D2.a_2, F.a0_2, k0.M, H1.e_2, J.l_2, w.l_2, R0.t_2, Callback {
    /**
     * The only state in this class; every method reads it through a cast, and it is never
     * reassigned after construction.
     */
    @JvmField
    var target: Any? = null

    constructor(target: Any?) {
        this.target = target
    }

    constructor(kind: Int, ignored: Boolean) {
        // Kind codes 16, 17, 24 and 29 create specific containers. Every other code creates D_2,
        // with argument 8 on API 28 or higher and 9 below it.
        target = when (kind) {
            16 -> SparseArray<Any?>(10)
            17 -> p.J_2.d()
            24 -> ConcurrentHashMap<Any, Any>(16)
            29 -> Collections.synchronizedSet(LinkedHashSet<Any?>())
            else -> if (Build.VERSION.SDK_INT >= 28) D_2(8) else D_2(9)
        }
    }

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, defaultCreationExtras: CreationExtras) {
        // This target is what get() needs.
        target = B.g0_2(store, factory, defaultCreationExtras)
    }

    constructor()

    override fun a(size: Long, layoutDirection: X0.k_2, density: X0.b_2): k0.G_2 {
        return k0.D_2(target as k0.H_2)
    }

    override fun b(code: Int, data: Serializable?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged as errors with data cast to the attached Throwable; other
        // codes log at debug level, and unlisted codes such as 9 log an empty message.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun c() {}

    override fun d(result: D2.b_2) {
        (target as D2.l_2).b.h.c()
        // The e() call on the shared beep manager happens under its own lock and only while its
        // flag a is set, before the result is posted to handler j.
        val beepManager = (target as D2.l_2).i
        synchronized(beepManager) {
            if (beepManager.a) {
                beepManager.e()
            }
        }
        (target as D2.l_2).j.post(D2.k_2(this, 0, result))
    }

    override fun e(dragPosition: Long, adjustment: J.s_2): Boolean {
        val manager = target as J.p0_2
        // Dragging starts only when j() is true and the text is non-empty. The stored position m
        // and the reset of r to -1 happen before updateSelection reads the manager.
        if (manager.j() && manager.l().a.h.length != 0) {
            val state = manager.d
            if (state != null && state.d() != null) {
                val focusRequester = manager.j_2
                focusRequester?.b()
                manager.m = dragPosition
                manager.r = -1
                manager.h(true)
                updateSelection(manager.l(), manager.m, true, adjustment)
                return true
            }
        }
        return false
    }

    override fun f() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun g(points: List<*>) {}

    override fun h(offset: Int): Int {
        val mapping = target as O.M1_2
        var result = offset
        // Inverse of j(): offsets below b stay the same, those up to c-1 lose 1, those up to d+1
        // lose 2, and larger ones clamp to d. With b=3, c=6 and d=10, h(5) is 4, h(10) is 8 and
        // h(15) is 10.
        if (result > mapping.b - 1) {
            if (result <= mapping.c - 1) {
                result--
            } else {
                val end = mapping.d
                result = if (result <= end + 1) result - 2 else end
            }
        }
        return result
    }

    override fun i(value: Float): Float {
        return 0.0f
    }

    override fun j(offset: Int): Int {
        val mapping = target as O.M1_2
        var result = offset
        // Maps forward: offsets below b stay the same, [b, c) gains 1, [c, d] gains 2, and
        // anything past d clamps to d+2. With b=3, c=6 and d=10, j(4) is 5, j(8) is 10 and j(15)
        // is 12.
        if (result >= mapping.b) {
            if (result < mapping.c) {
                result++
            } else {
                val end = mapping.d
                result = if (result <= end) result + 2 else end + 2
            }
        }
        return result
    }

    override fun k(value: Float): Float {
        return (target as w.l_2).k(value)
    }

    override fun l(event: KeyEvent): Int {
        val shiftPressed = event.isShiftPressed
        var command = 0
        // Ctrl+Shift is tested before Ctrl alone because the Ctrl branch would otherwise catch
        // those events. Shift alone and Alt alone are checked only when Ctrl is not pressed.
        if (shiftPressed && event.isCtrlPressed) {
            val key = c3.x1_2.e(event.keyCode)
            command = when {
                u0.a_2.a(key, F.t0_2.i) -> 35
                u0.a_2.a(key, F.t0_2.j) -> 36
                u0.a_2.a(key, F.t0_2.k) -> 38
                u0.a_2.a(key, F.t0_2.l) -> 37
                else -> 0
            }
        } else if (event.isCtrlPressed) {
            val key = c3.x1_2.e(event.keyCode)
            command = when {
                u0.a_2.a(key, F.t0_2.i) -> 4
                u0.a_2.a(key, F.t0_2.j) -> 3
                u0.a_2.a(key, F.t0_2.k) -> 6
                u0.a_2.a(key, F.t0_2.l) -> 5
                u0.a_2.a(key, F.t0_2.c) -> 20
                u0.a_2.a(key, F.t0_2.t) -> 23
                u0.a_2.a(key, F.t0_2.s) -> 22
                u0.a_2.a(key, F.t0_2.h) -> 43
                else -> 0
            }
        } else if (event.isShiftPressed) {
            val key = c3.x1_2.e(event.keyCode)
            command = when {
                u0.a_2.a(key, F.t0_2.o) -> 41
                u0.a_2.a(key, F.t0_2.p) -> 42
                else -> 0
            }
        } else if (event.isAltPressed) {
            val key = c3.x1_2.e(event.keyCode)
            command = when {
                u0.a_2.a(key, F.t0_2.s) -> 24
                u0.a_2.a(key, F.t0_2.t) -> 25
                else -> 0
            }
        }
        // Fall back to the wrapped mapping when no shortcut matched.
        return if (command == 0) (target as F.a0_2).l(event) else command
    }

    override fun m(position: Long, adjustment: J.s_2): Boolean {
        val manager = target as J.p0_2
        if (manager.j() && manager.l().a.h.length != 0) {
            val state = manager.d
            if (state != null && state.d() != null) {
                // Unlike e(), this keeps the stored drag position and extends the selection as a
                // non-start update.
                updateSelection(manager.l(), position, false, adjustment)
                return true
            }
        }
        return false
    }

    fun add(key: Any?, scope: Any?) {
        val map = target as p.D_2
        // d() returns a negative index for a missing key; its bitwise inverse is the slot where
        // the new key and value are written.
        val index = map.d(key)
        val absent = index < 0
        val existing: Any? = if (absent) null else map.c[index]
        var value = scope
        // A key holds either one scope or a p.G_2 set. A second, different scope upgrades the
        // single value to a set, and adding the same scope again leaves the value unchanged.
        if (existing != null) {
            if (existing is p.G_2) {
                existing.a(scope)
                value = existing
            } else if (existing !== scope) {
                val set = p.G_2()
                set.a(existing)
                set.a(scope)
                value = set
            } else {
                value = existing
            }
        }
        if (absent) {
            val insertIndex = index.inv()
            map.b[insertIndex] = key
            map.c[insertIndex] = value
        } else {
            map.c[index] = value
        }
    }

    fun currentValue(): U2.i_2 {
        return (target as U2.j).c.h.value as U2.i_2
    }

    override fun onFailure(call: Call, e: IOException) {
        val continuation = target as O3.j<ByteArray>
        // Each resume is guarded by b() so that no resume happens once b() reports false.
        if (continuation.b()) {
            continuation.resumeWith(Result.failure(e))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            val body = response.body
            val successful = response.isSuccessful
            val continuation = target as O3.j<ByteArray>
            if (successful && body != null) {
                // A response whose declared length is above 26214400 bytes is refused without
                // reading the body.
                if (body.contentLength() > 26214400L) {
                    if (continuation.b()) {
                        continuation.resumeWith(Result.failure(IOException("TTS audio response is too large")))
                    }
                } else if (continuation.b()) {
                    // Read errors are caught and passed to the continuation as a failure instead
                    // of escaping the callback; response.use closes the response on every path.
                    val result = runCatching { BodyReader.readBytes(body) }
                    result.onSuccess { bytes ->
                        if (continuation.b()) {
                            continuation.resumeWith(Result.success(bytes))
                        }
                    }
                    val error = result.exceptionOrNull()
                    if (error != null && continuation.b()) {
                        continuation.resumeWith(Result.failure(error))
                    }
                }
            } else if (continuation.b()) {
                // Non-success codes and missing bodies both become an IOException that carries the
                // HTTP code.
                continuation.resumeWith(Result.failure(IOException("TTS request failed with HTTP " + response.code)))
            }
        }
    }

    fun debug(msg: String) {
        log(H4.a_2.DEBUG, msg)
    }

    fun discover(): R3.e_2 {
        val opencodeCallback = ServiceCallback(21)
        // Builds one flow for each of the two service types with buffer argument -2 and SUSPEND
        // overflow, then wraps both in R3.e_2.
        val opencodeBlock = DiscoverServicesBlock(opencodeCallback, this, "_opencode._tcp.", null)
        val context = u3.j.h
        val overflow = Q3.a_2.SUSPEND
        val opencodeFlow = R3.c_2(opencodeBlock, context, -2, overflow)
        val httpCallback = ServiceCallback(22)
        val httpBlock = DiscoverServicesBlock(httpCallback, this, "_http._tcp.", null)
        val flows = arrayOf<R3.h_2>(opencodeFlow, R3.c_2(httpBlock, context, -2, overflow))
        val defaultConcurrency = R3.w_2.a
        val iterable = K3.r_2(2, flows)
        return R3.e_2(iterable, context, -2, overflow, 1)
    }

    fun get(modelClass: KClass<*>): ViewModel {
        // Local and anonymous classes have no qualified name, so they are refused. Every other
        // class gets a key of the default prefix plus its name, so one class always maps to one
        // stored instance.
        val canonicalName = modelClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName"
        return (target as B.g0_2).A(modelClass, key)
    }

    fun lookup(descriptor: a4.g_2, key: e4.u_2): Any? {
        // Two-level lookup: descriptor selects an inner map, then key selects the value. The
        // result is null if either level is missing.
        val map = (target as ConcurrentHashMap<*, *>)[descriptor] as Map<*, *>?
        return map?.get(key)
    }

    fun fontLoadState(): R.T0_2 {
        val emojiCompat = w1.j.a()
        val state: R.T0_2
        // When b() already reports 1, this returns a state fixed at true. Otherwise it returns a
        // state that starts false and registers a T0.f_2 callback that holds it.
        if (emojiCompat.b() == 1) {
            state = T0.j(true)
        } else {
            val mutableState = R.d_2.S(false, R.S_2.m)
            emojiCompat.h(T0.f_2(mutableState, this))
            state = mutableState
        }
        return state
    }

    fun log(level: H4.a_2, msg: String) {
        (target as H4.a_2).compareTo(level)
    }

    fun onPreviewFailed() {
        // Checks flag g and sends the message while holding decoder.h, so the check and the send
        // happen together under that lock.
        synchronized((target as D2.p_2).h) {
            val decoder = target as D2.p_2
            if (decoder.g) {
                decoder.c.obtainMessage(2131296464).sendToTarget()
            }
        }
    }

    fun remove(key: Any?, scope: Any?): Boolean {
        val map = target as p.D_2
        // Returns false when the key is absent or holds a different single scope. A key is dropped
        // once its set reports g() after the removal.
        val existing = map.e(key) ?: return false
        if (existing is p.G_2) {
            val removed = existing.j(scope)
            if (removed && existing.g()) {
                map.g(key)
            }
            return removed
        }
        if (existing == scope) {
            map.g(key)
            return true
        }
        return false
    }

    fun removeScope(scope: Any?) {
        val map = target as p.D_2
        val metadata = map.a
        // Each Long in metadata packs eight control bytes, so group g covers entry slots g*8 to
        // g*8+7.
        val lastIndex = metadata.size - 2
        if (lastIndex >= 0) {
            var group = 0
            while (true) {
                var slots = metadata[group]
                // Skip groups whose eight control bytes are all empty or deleted.
                if ((slots.inv() shl 7 and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    // For groups before lastIndex, the expression yields 0 and all 8 slots are
                    // scanned. At lastIndex it yields 1, so 7 slots are scanned, and the count of
                    // 7 then ends the walk.
                    val count = 8 - ((group - lastIndex).inv() ushr 31)
                    for (slot in 0 until count) {
                        // A control byte below 128 marks an occupied slot; the shift by 8 moves
                        // the next slot's byte into the low position.
                        if ((0xffL and slots) < 128L) {
                            val index = (group shl 3) + slot
                            val key = map.b[index]
                            val value = map.c[index]
                            val empty: Boolean
                            if (value is p.G_2) {
                                value.j(scope)
                                empty = value.g()
                            } else {
                                empty = value === scope
                            }
                            // Entries whose only scope was this one, or whose set is left
                            // reporting g(), are removed with h(index) during the scan.
                            if (empty) {
                                map.h(index)
                            }
                        }
                        slots = slots shr 8
                    }
                    if (count != 8) {
                        return
                    }
                }
                if (group == lastIndex) {
                    return
                }
                group++
            }
        }
    }

    fun updateSelection(value: R0.B_2, position: Long, isStartOfSelection: Boolean, adjustment: J.s_2) {
        // Chooses the Cursor handle when L0.L.b accepts the range computed by p0_2.c, and
        // Selection otherwise.
        val handleState = if (L0.L.b(J.p0_2.c(target as J.p0_2, value, position, isStartOfSelection, false, adjustment, false))) {
            F.W_2.Cursor
        } else {
            F.W_2.Selection
        }
        (target as J.p0_2).r(handleState)
    }

    companion object {
        /** Calls [onChange] for every entry found in only one of the two collections, split at '/'. */
        @JvmStatic
        fun forEachChanged(previous: Set<String>, current: List<String>, onChange: (String, String) -> Unit) {
            // Duplicates in current collapse here. Entries only in current are reported before
            // entries only in previous, in iteration order.
            val currentSet = current.toSet()
            for (entry in (currentSet - previous) + (previous - currentSet)) {
                onChange(L3.r_2.I0(entry, '/', entry), L3.r_2.E0(entry, '/', entry))
            }
        }
    }
}
