/*
 * Writes one incoming value into a Compose MutableState. The kind number given at construction
 * decides how the state and value are cast and how the value is transformed. The class implements
 * (Any?) -> Unit, so an instance can stand in wherever a one-argument callback is expected. Kinds
 * cover single-field UiState edits, digit-only trimming, rebuilding UiState from a scan, set
 * toggling and plain assignment. The casts on state are unchecked, so the caller must pair each
 * kind with a state of the matching value type.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.agent.status.WorkspaceRef
import app.config.ConfigParser
import app.scan.ScanResult

@Suppress("UNCHECKED_CAST")
internal class StateUpdater(private val state: MutableState<*>, private val kind: Int) :
    (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind){
            // Kinds 0 and 7 both replace only modelName, keeping the other UiState fields.
            0 ->	(state	as	MutableState<UiState>)
                .let {it.value = it.value.copy(modelName = p1 as String)}
            // Keeps digits only, then the first five. For example, "a1b2c3d4e5f6" becomes "12345".
            1 ->	(state	as	MutableState<String>)
                .let {it.value = (p1 as String).filter { ch -> ch.isDigit() }.take(5)}
            // Same filtering, but it keeps six digits, so "12x3456789" becomes "123456".
            2 ->	(state	as	MutableState<String>)
                .let {it.value = (p1 as String).filter { ch -> ch.isDigit() }.take(6)}
            // A scan with null text, or text that ConfigParser cannot parse, leaves the state
            // unchanged. Otherwise the whole UiState is replaced, and any missing string field
            // becomes empty.
            3 ->	(state	as	MutableState<UiState>)
            .let {
                (p1 as ScanResult).text?.let { text ->
                    ConfigParser.parse(text)?.let { m ->
                        it.value = UiState(
                            baseUrl = m.baseUrl ?: "",
                            username = m.username ?: "",
                            // a missing or blank value falls back to "opencode"
                            password = m.password?.takeIf { p -> p.isNotBlank() } ?: "opencode",
                            modelName = m.modelName ?: "",
                            autoConnect = m.autoConnect
                        )
                    }
                }
            }
            4 ->	(state	as	MutableState<UiState>)
            .let {it.value = it.value.copy(baseUrl = p1 as String)}
            5 ->	(state	as	MutableState<UiState>)
            .let {it.value = it.value.copy(username = p1 as String)}
            6 ->	(state	as	MutableState<UiState>)
                .let {it.value = it.value.copy(password = p1 as String)}
            7 ->	(state	as	MutableState<UiState>)
                .let {it.value = it.value.copy(modelName = p1 as String)}
            8 ->	(state	as	MutableState<Boolean>)
                .let {it.value = p1 as Boolean}
            9 ->	(state	as	MutableState<String>)
                .let {it.value = p1 as String}
            10 ->	(state	as	MutableState<String>)
                .let {it.value = p1 as String}
            11 ->	(state	as	MutableState<String>)
                .let {it.value = p1 as String}
            // Same rebuild as kind 3.
            12 ->	(state	as	MutableState<UiState>)
                .let {
                    (p1 as ScanResult).text?.let { text ->
                        ConfigParser.parse(text)?.let { m ->
                            it.value = UiState(
                                baseUrl = m.baseUrl ?: "",
                                username = m.username ?: "",
                                password = m.password?.takeIf { p -> p.isNotBlank() } ?: "opencode",
                                modelName = m.modelName ?: "",
                                autoConnect = m.autoConnect
                            )
                        }
                    }
                }
            // toggles the section in the set of collapsed sections
            13 ->	(state	as	MutableState<Set<String>>)
                .let {
                    // Set arithmetic returns a new set, so the state sees a changed value. For
                    // example, {"a"} with "a" gives {}, and {} with "a" gives {"a"}.
                    val v=it.value
                    val p=p1 as String
                    it.value = if (v.contains(p)) v - p else v + p
                }
            14 ->	(state	as	MutableState<WorkspaceRef?>).let {it.value = p1 as	WorkspaceRef?}
            // The state is nullable, but p1 is cast to non-null String, so a null argument fails
            // here.
            15 ->	(state	as	MutableState<String?>).let {it.value = p1 as	String}
            // Same toggle as kind 13, written inline.
            16 ->	(state	as	MutableState<Set<String>>)
                .let { s -> s.value = s.value.let{ if (it.contains(p1 as String)) it - p1
                    else it + p1 } }
            17 ->	(state	as	MutableState<String?>).let {
                it.value = p1 as	String
            }
            else ->  (state	as	MutableState<String?>).let {
                it.value = p1 as	String
            }
        }
    }

}

/** The navigation graph's name for the setter of the opened workspace (kind 14). */
internal typealias StateCallback = StateUpdater
