/*
 * Packs many one-argument lambdas into one function object: the kind given at construction picks a
 * branch, and invoke casts its argument to that branch's type. The branches configure JSON
 * builders, read OpenCodeProject fields, filter paths, hex-format bytes, list child processes
 * under /proc, check files or set navigation options, and the branches that only configure
 * something return Unit.
 */
package app.runtime

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import com.dalvaro.andcode.core.api.OpenCodeProject
import java.io.File
import kotlinx.serialization.json.JsonBuilder

/**
 * Shared body of several one-argument lambdas; [kind] selects which one [invoke] runs.
 */
class DispatchLambda(@JvmField val kind: Int) : (Any?) -> Any? {
    /**
     * Passing the wrong argument type throws ClassCastException at the cast; every kind above 28
     * takes the else branch and needs a NavOptionsBuilder.
     */
    override fun invoke(arg: Any?): Any? =
        when (kind) {
            // Lenient decoding that skips unknown JSON keys; kind 9 is identical, and kinds 4 and
            // 10 also write default-valued properties.
            0 -> {
                val builder = arg as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                Unit
            }
            1 -> (arg as OpenCodeProject).id == "global"
            2 -> (arg as OpenCodeProject).worktree
            // Accepts only a usable path: "" and "  " are blank and "/" is rejected, while "/data"
            // passes; kind 14 matches.
            3 -> {
                val path = arg as String
                path.isNotBlank() && path != "/"
            }
            4 -> {
                val builder = arg as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                builder.encodeDefaults = true
                Unit
            }
            // Two lowercase hex digits per byte, e.g. 10 gives "0a" and -1 gives "ff", since %x
            // treats a negative Byte as unsigned.
            5 -> { val v: Byte = (arg as Byte); String.format("%02x", v) }
            // Passes the /proc directory and the Long argument to CompositeOutput.listChildPids
            // and returns its result.
            6 -> CompositeOutput.listChildPids(File("/proc"), arg as Long)
            7 -> { val v: Byte = (arg as Byte); String.format("%02x", v) }
            // Checks only the File in the pair's first slot.
            8 -> ((arg as Pair<*, *>).first as File).exists()
            9 -> {
                val builder = arg as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                Unit
            }
            10 -> {
                val builder = arg as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                builder.encodeDefaults = true
                Unit
            }
            11 -> {
                arg as Float
                Unit
            }
            12 -> (arg as OpenCodeProject).id == "global"
            13 -> (arg as OpenCodeProject).worktree
            14 -> {
                val path = arg as String
                path.isNotBlank() && path != "/"
            }
            15 -> (arg as ArrayList<*>).toList()
            // launchSingleTop keeps navigation to the destination already on top from stacking a
            // second copy.
            16 -> {
                (arg as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            17 -> {
                (arg as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            18 -> {
                (arg as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            19 -> {
                arg as Boolean
                Unit
            }
            20 -> {
                (arg as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            21 -> {
                (arg as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            22 -> {
                (arg as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            23 -> {
                (arg as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            24 -> {
                (arg as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            25 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                Unit
            }
            // Optional string argument, nullable and defaulting to null; kind 25 declares a plain
            // string with neither.
            26 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.nullable = true
                argument.defaultValue = null
                Unit
            }
            27 -> {
                (arg as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            28 -> {
                (arg as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            else -> {
                (arg as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
        }
}
