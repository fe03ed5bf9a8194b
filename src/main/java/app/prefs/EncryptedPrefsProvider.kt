/*
 * Opens encrypted SharedPreferences by name and escalates recovery when opening fails. The first
 * retry comes after deleting the preferences file, the next after also discarding the master key,
 * and if that fails too a final fallback task runs. All of this happens under a lock on the shared
 * cache, so only one caller at a time looks up or opens a name.
 */
package app.prefs

import java.security.KeyStore
import android.util.Log
import app.settings.IndexedFactory
import app.store.PrefsStore
import android.content.Context
import android.content.SharedPreferences

object EncryptedPrefsProvider {
    /**
     * Process-wide cache whose entries map are looked up by preferences name.
     */
    @JvmField val cache = PrefsStore(IndexedFactory(7))

    fun openPreferences(context: Context, name: String): SharedPreferences {
        val c = cache
        val openWithRetry = PrefsAction(context, name, 0)
        val clearAndRetry = PrefsAction(context, name, 1)
        val deleteMasterKey = ::deleteMasterKey
        synchronized(c) {
            // A hit returns immediately and skips every open attempt.
            var cached = (c.entries as HashMap<*, *>)[name]
            if (cached == null) {
                val firstAttempt = CacheTask(openWithRetry, c)
                val cleanupAttempt = CacheTask(c, deleteMasterKey)
                val openFailure = CacheTask(c, name)
                // Failures are wrapped in Result so each stage can pick the next recovery step
                // instead of propagating.
                var runResult = try { Result.success(firstAttempt.invoke()) } catch (e: Exception) { Result.failure(e) }
                if (runResult.isFailure) {
                    // A failed file deletion is ignored so that the retry still runs.
                    try { clearAndRetry.invoke() } catch (e: Exception) {}
                    runResult = try { Result.success(firstAttempt.invoke()) } catch (e: Exception) { Result.failure(e) }
                    if (runResult.isFailure) {
                        try { clearAndRetry.invoke() } catch (e: Exception) {}
                        // cleanupAttempt carries deleteMasterKey; after it runs, data encrypted
                        // under the old key can no longer be read.
                        try { cleanupAttempt.invoke() } catch (e: Exception) {}
                        runResult = try { Result.success(firstAttempt.invoke()) } catch (e: Exception) { Result.failure(e) }
                        if (runResult.isFailure) {
                            // The fallback runs outside any try, so an exception it throws leaves
                            // openPreferences.
                            runResult = Result.success(openFailure.invoke())
                        }
                    }
                }
                cached = runResult.getOrNull()
            }
            return cached as SharedPreferences
        }
    }
    /** Discards the unusable master key so a new one can be made; what it encrypted can no longer be read. */
    fun deleteMasterKey() {
        Log.w("EncryptedPreferences", "Discarding the unusable master key so a new one can be created")
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.deleteEntry("_androidx_security_master_key_")
    }
}
