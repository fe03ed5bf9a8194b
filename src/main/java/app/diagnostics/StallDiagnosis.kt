package app.diagnostics

data class StallDiagnosis(
  val reason: SessionStatusKind,
  /** 错误或卡住的工具等证据原文。 */
  val detail: String?,
  val silentForMillis: Long
) {
  /**
   * Only these four reasons are unrecoverable. Every other kind is not.
   */
  val isUnrecoverable: Boolean
    get() =
      reason == SessionStatusKind.PROVIDER_ERROR ||
        reason == SessionStatusKind.COMPLETION_MISSED ||
        reason == SessionStatusKind.RUNTIME_UNREACHABLE ||
        reason == SessionStatusKind.NO_OUTPUT

  /** The chat screen reads the reason as the diagnosis kind. */
  val kind: SessionStatusKind get() = reason

  /** The text shown when the diagnosis ends the run: the evidence itself. */
  val message: String? get() = detail
}
