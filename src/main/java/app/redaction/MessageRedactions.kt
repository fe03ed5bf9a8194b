package app.redaction

/**
 * Patterns for secrets that may appear in error messages, each with its replacement: bearer and
 * basic credentials, API keys in query parameters and common key formats.
 */
val messageRedactions: List<Pair<Regex, String>> = listOf(
    Regex("(?i)(bearer|basic)\\s+[A-Za-z0-9._~+/=-]+") to "$1 [redacted]",
    Regex("(?i)([?&](?:api[_-]?key|key|token|access_token)=)[^&\\s]+") to "$1[redacted]",
    Regex("\\b(sk|pk|rk)-[A-Za-z0-9_-]{8,}") to "[redacted]",
    Regex("\\bgh[pousr]_[A-Za-z0-9]{20,}") to "[redacted]",
)
