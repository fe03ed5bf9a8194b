package app.schedule2

/** How watching a run ended: [Settled] with the session's completion, or [GaveUpResult]. */
interface ExecutionOutcome
