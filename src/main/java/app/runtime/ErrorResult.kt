package app.runtime

data class ErrorResult(val message: String) : DiscoveryResult {
    /**
     * Prints Error(message=...) instead of the data-class default ErrorResult(message=...).
     */
    override fun toString(): String = "Error(message=$message)"

    /** `adb pair` failed; [message] is its output. */
    data class AdbPairing(val message: String) : AdbUpdateState
}
