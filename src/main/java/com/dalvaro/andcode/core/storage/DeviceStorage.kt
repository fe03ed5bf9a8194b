package com.dalvaro.andcode.core.storage

import android.content.Context
import app.coroutines.ServiceFactory
import com.dalvaro.andcode.AndCodeApplication
import java.io.File

/**
 * The device's shared storage as the workspace tools see it. [context] is set by the application
 * when it starts.
 */
object DeviceStorage {
    lateinit var context: Context

    /** The shared-storage roots the app may browse; each is null when absent or not allowed. */
    data class Mounts(val primary: File?, val secondary: File?) {
        companion object {
            /** Without all-files access (Android 11+) or the storage permission, no roots are returned. */
            @JvmField
            val unavailable = Mounts(null, null)
        }
    }

    /** Looked up on each call, so a permission granted meanwhile takes effect at once. */
    @JvmStatic
    fun mounts(): Mounts = ServiceFactory(context.applicationContext as AndCodeApplication, 0)() as Mounts
}
