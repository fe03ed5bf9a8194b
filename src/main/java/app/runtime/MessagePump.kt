/*
 * Each call to run performs one update check through the given chat view model; any Throwable
 * raised by that check is caught inside run.
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope

/**
 * [ChatViewModel.checkForUpdates] を実行し、失敗は無視する。
 */
internal class MessagePump(private val poller: ChatViewModel) {

    suspend fun run(scope: CoroutineScope): Unit {
        try {
            poller.checkForUpdates()
        } catch (e: Throwable) {
            // 失敗は呼び出し元に伝えない。
        }
    }
}
