/*
 * Holds a message id and a part id as one value-equal pair.
 */
package app.runtime

internal data class OpenTool(val messageId: String, val partId: String)
