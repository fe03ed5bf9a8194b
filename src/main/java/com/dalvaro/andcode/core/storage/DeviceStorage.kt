package com.dalvaro.andcode.core.storage

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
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

    /**
     * Looked up on each call, so a permission granted meanwhile takes effect at once: the primary
     * external storage and "/storage", each kept only when it is an existing directory.
     */
    @JvmStatic
    fun mounts(): Mounts {
        val allowed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
        }
        if (!allowed) return Mounts.unavailable
        val primary = runCatching { Environment.getExternalStorageDirectory() }.getOrNull()
        return Mounts(primary?.takeIf { it.isDirectory }, File("/storage").takeIf { it.isDirectory })
    }
}
