package app.assistant.actions

import android.util.Base64

/**
 * Puts free text (paths, urls, ids) into navigation routes. A route argument is one path segment or
 * query value, so the text is carried as URL-safe Base64, whose alphabet holds none of [RESERVED].
 */
object RouteUrlCodec {
    /** Characters that the route syntax gives a meaning. */
    @JvmField
    val RESERVED: Set<Char> = setOf('/', '?', '&', '=', '#', '%', '{', '}')

    private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    @JvmStatic
    fun encode(value: String): String = Base64.encodeToString(value.toByteArray(Charsets.UTF_8), FLAGS)

    @JvmStatic
    fun encodeUrlBase64(value: String): String = encode(value)

    /** Reverses [encode]. An argument holding a reserved character was never encoded and is returned as it is. */
    @JvmStatic
    fun decode(value: String): String {
        if (value.any { it in RESERVED }) return value
        return String(Base64.decode(value, FLAGS), Charsets.UTF_8)
    }

    /** Route of the guest browser opening [url]; a blank url opens the browser on its start page. */
    @JvmStatic
    fun urlRoute(url: String): String = if (url.isBlank()) "guest-browser" else "guest-browser?url=" + encode(url)

    /** Route of the code viewer showing [filePath] of the workspace [workspacePath] on runtime [runtimeId]. */
    @JvmStatic
    fun fileUrl(runtimeId: String, workspacePath: String, filePath: String): String =
        "code-viewer/" + encode(runtimeId) + "/" + encode(workspacePath) + "/" + encode(filePath)
}
