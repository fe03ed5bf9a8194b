package app.util

/**
 * The text a failed operation shows: the error's own message, else that of its cause, else the
 * caller's fallback.
 */
object ErrorText {
    fun describe(error: Throwable, fallback: String): String =
        error.message?.takeIf { it.isNotBlank() }
            ?: error.cause?.message?.takeIf { it.isNotBlank() }
            ?: fallback
}

fun userMessage(error: Throwable, fallback: String): String = ErrorText.describe(error, fallback)

fun Throwable.toUserMessage(fallback: String): String = ErrorText.describe(this, fallback)
