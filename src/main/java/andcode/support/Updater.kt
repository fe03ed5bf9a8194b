package andcode.support

/** Something shown to the user that can be dismissed, such as an update notice or dialog. */
interface Updater {
    fun dismiss()
}
