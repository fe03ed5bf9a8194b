/*
 * Holds a permission mode's string id and integer label value.
 */
package app.chat

data class PermissionModeOption(val id: String, val labelRes: Int)
