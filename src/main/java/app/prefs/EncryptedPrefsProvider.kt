package app.prefs

import app.dispatch.AdbBridge
import app.settings.IndexedFactory
import app.store.PrefsStore
import android.content.Context
import android.content.SharedPreferences

object EncryptedPrefsProvider {
    @JvmField val cache = PrefsStore(IndexedFactory(7))

    fun openPreferences(context: Context, name: String): SharedPreferences {
        val c = cache
        val openWithRetry = PrefsAction(context, name, 0)
        val clearAndRetry = PrefsAction(context, name, 1)
        val deleteMasterKey = AdbBridge(0, this, EncryptedPrefsProvider::class.java, "deleteMasterKey", "deleteMasterKey()V", 0, 17)
        // Holding the cache lock makes concurrent opens of one name run one at a time.
        synchronized(c) {
            var cached = (c.entries as HashMap<*, *>)[name]
            if (cached == null) {
                val firstAttempt = CacheTask(openWithRetry, c)
                val cleanupAttempt = CacheTask(c, deleteMasterKey)
                val openFailure = CacheTask(c, name)
                // Up to three open attempts are made. The second follows deleting the preferences
                // file. The third follows deleting the file again and running deleteMasterKey.
                // Cleanup failures are ignored.
                var runResult = try { Result.success(firstAttempt.invoke()) } catch (e: Exception) { Result.failure(e) }
                if (runResult.isFailure) {
                    try { clearAndRetry.invoke() } catch (e: Exception) {}
                    runResult = try { Result.success(firstAttempt.invoke()) } catch (e: Exception) { Result.failure(e) }
                    if (runResult.isFailure) {
                        try { clearAndRetry.invoke() } catch (e: Exception) {}
                        try { cleanupAttempt.invoke() } catch (e: Exception) {}
                        runResult = try { Result.success(firstAttempt.invoke()) } catch (e: Exception) { Result.failure(e) }
                        if (runResult.isFailure) {
                            // After three failures the result comes from openFailure, so runResult
                            // is a success past this point.
                            runResult = Result.success(openFailure.invoke())
                        }
                    }
                }
                cached = runResult.getOrNull()
            }
            return cached as SharedPreferences
        }
    }
}
