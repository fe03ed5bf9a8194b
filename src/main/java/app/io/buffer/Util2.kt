package app.io.buffer

internal object Util2 {
    /**
     * Android throws an AssertionError with "getsockname failed" when a socket closes while its
     * address is read; that one is logged, not rethrown.
     */
    fun isIgnorableAssertion(error: AssertionError): Boolean =
        error.cause == null && error.message?.contains("getsockname failed") == true
}
