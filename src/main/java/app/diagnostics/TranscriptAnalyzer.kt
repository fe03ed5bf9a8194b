package app.diagnostics

import com.dalvaro.andcode.core.api.OpenCodeMessage

/** The chat screen's name for [summarizeRun]. */
object TranscriptAnalyzer {
    fun analyze(messages: List<OpenCodeMessage>): RunSignals = summarizeRun(messages)
}
