/*
 * Writes a plain-text crash report to one fixed file under filesDir and reads it back on a later
 * start. writeCrashReport overwrites that file on each crash, readLastCrash returns its text or
 * null, and readPendingReport reads it and then deletes it, so each report is returned once.
 */
package app.diagnostics

import android.content.Context
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CrashReporter {
  val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

  /** 上次崩溃报告文件：filesDir/diagnostics/last-crash.txt */
  fun getCrashFile(context: Context): File =
    File(File(context.filesDir, "diagnostics"), "last-crash.txt")

  /** 读取上次崩溃信息；没有则返回 null。 */
  fun readLastCrash(context: Context): String? =
    runCatching {
      // A missing file, a failed read or blank text all give null, because runCatching turns any
      // failure into null.
      val file = getCrashFile(context).takeIf { it.exists() } ?: return@runCatching null
      val result = file.readText()
      if (result.isBlank()) null else result
    }.getOrNull()

  fun writeCrashReport(
    context: Context,
    thread: Thread,
    throwable: Throwable
  ) {
    val stackTrace = StringWriter().also { writer -> PrintWriter(writer).use { throwable.printStackTrace(it) } }.toString()
    val runtime = Runtime.getRuntime()
    // Heap figures are whole megabytes from integer division, e.g. 157,286,400 bytes used gives
    // 150 MB.
    val heap = "${(runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024} MB used of ${runtime.maxMemory() / 1024 / 1024} MB"
    val report =
      buildString {
        appendLine("AndCode crash")
        appendLine("Time: ${dateFormat.format(Date())}")
        appendLine("Version: 1.2.31 (70)")
        appendLine("Thread: ${thread.name}")
        appendLine("Android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
        appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
        appendLine("Heap: $heap")
        appendLine()
        // The stack trace is cut to its first 12,000 characters.
        append(stackTrace.take(12_000))
      }
    val file = getCrashFile(context)
    // Creates the diagnostics directory on the first write; writeText replaces any earlier report.
    file.parentFile?.mkdirs()
    file.writeText(report)
  }

  /**
   * The report of a crash not shown yet: read once, then removed so the next start does not show
   * it again.
   */
  fun readPendingReport(context: Context): String? =
    readLastCrash(context).also { runCatching { getCrashFile(context).delete() } }
}
