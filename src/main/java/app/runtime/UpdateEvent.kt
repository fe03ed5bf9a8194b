package app.runtime

/**
 * The outcome of the last install, update, rollback or other operation on the local runtime, shown
 * on the runtime screens.
 */
interface UpdateEvent

