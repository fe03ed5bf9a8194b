package app.runtime

/**
 * The wireless-debugging link from the local runtime to this device: idle ([ChatOptions]), a
 * debugging service found on the network ([DiscoveredService]), pairing, connected, or failed.
 */
interface AdbUpdateState

/** Nothing found, paired or connected. */
object ChatOptions : AdbUpdateState {
    override fun toString(): String = "Idle"
}

/** States that come from network discovery. */
interface DiscoveryResult : AdbUpdateState

/** States that come from adb itself. */
interface RuntimeResult : AdbUpdateState

typealias DiscoveredService = Discovered

/** Discovery could not run; [message] says why. */
data class DiscoveryError(val message: String) : AdbUpdateState

/** Paired on [port], not connected yet. */
data class PairedState(val port: Int) : AdbUpdateState

/** The adb states that name the command running. */
object TokenKey {
    /** `adb pair` runs against the pairing [port]. */
    data class AdbPairingRunning(val port: Int) : AdbUpdateState
}

/** Runs the `adb` disconnect of the link. */
typealias FileAgeComparator = AdbDisconnect

/** The wireless-debugging link is kept by the network discovery. */
typealias AdbFeature = NetworkDiscovery
