/*
 * Copies every emitted connection quality into uiState for as long as collection runs.
 */
package app.chat

import kotlinx.coroutines.flow.update

class QualityCollector(
    private val viewModel: ChatViewModel
) {
    suspend fun run() {
        viewModel.qualityMonitor.quality.collect { q ->
            viewModel.uiState.update { it.copy(connectionQuality = q) }
        }
    }
}
