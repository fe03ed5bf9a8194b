package app.diagnostics

/** Why a running session has gone quiet, as the stall check finds it. */
enum class SessionStatusKind {
    RUNTIME_UNREACHABLE,
    PROVIDER_ERROR,
    PROVIDER_RETRYING,
    COMPLETION_MISSED,
    AWAITING_PERMISSION,
    AWAITING_QUESTION,
    STREAM_DISCONNECTED,
    TOOL_RUNNING,
    NO_OUTPUT,
}

/** The chat screen's stall check names the same kinds, diagnosis and run summary. */
typealias RunDiagnosisKind = SessionStatusKind

typealias RunDiagnosis = StallDiagnosis

typealias TranscriptSummary = RunSignals
