package app.chat

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

// Filet anti-stall : sans suivi, efface le stall et la relance affichés ; sinon vérifie toutes les 30 s.
class PollingCoroutine(
    private val viewModel: SessionViewModel
) {

    suspend fun run(shouldPoll: Boolean) {
        // With polling off, stall and retry are cleared; the update is skipped when both are
        // already null.
        if (!shouldPoll) {
            val current = viewModel.uiState
            if (current.value.runDiagnosis != null || current.value.retry != null) {
                current.update {
                    it.copy(
                        runDiagnosis = null,
                        retry = null,
                    )
                }
            }
            return
        }
        viewModel.markActivity()
        if (!viewModel.qualityMonitoring) return
        viewModel.awaitForeground()
        // The first check comes 30 s after reaching the foreground, then every 30 s after awaiting
        // the foreground again.
        delay(30_000L)
        val half = 30_000L
        // This loop never returns; only cancelling the caller's coroutine stops it.
        while (true) {
            val idle = viewModel.currentTime() - viewModel.retryAt
            // Rafraîchit tant qu'aucun stall n'est affiché, ou dès 5 min d'inactivité.
            if (viewModel.uiState.value.runDiagnosis == null || idle >= 300_000L) {
                viewModel.maybeRefreshStaleSession()
            }
            viewModel.awaitForeground()
            delay(half)
        }
    }
}
