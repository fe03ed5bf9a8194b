/*
 * Converts any numeric pid to Long, then reads its child pids under /proc.
 */
package app.runtime

import java.io.File

object ReadChildPidsRef : Function1<Any?, Any?> {
    override fun invoke(pid: Any?): Any? {
        val p = (pid as Number).toLong()
        return DiscoverServices.childPids(File("/proc"), p)
    }
}
