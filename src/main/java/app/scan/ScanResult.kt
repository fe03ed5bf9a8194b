package app.scan

/** What the QR code scanner read; [text] is null when nothing was read. */
data class ScanResult(val text: String?)
