package app.agent.status

/**
 * Availability of an agent runtime: [Connected], [Failed] and [Unavailable] carry details, the
 * states without any are nested here.
 */
interface ConnectionAuth {
    data object NotInstalled : ConnectionAuth

    data object Installing : ConnectionAuth

    /** Not known yet: the first check has not answered. */
    data object Checking : ConnectionAuth
}
