/*
 * Internal value pairing a url string with integer bounds first and last.
 */
package app.runtime

internal data class UrlBlock(val first: Int, val last: Int, val url: String)
