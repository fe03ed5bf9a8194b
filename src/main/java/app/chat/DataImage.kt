/*
 * Pairs a MIME type with base64-encoded image data.
 */
package app.chat

internal data class DataImage(val mime: String, val base64: String)
