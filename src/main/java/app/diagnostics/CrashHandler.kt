/*
 * Uncaught-exception handler that saves a crash report through CrashReporter, then passes the same
 * thread and throwable to the wrapped handler, if there is one.
 */
package app.diagnostics

import android.content.Context

// 捕获未捕获异常，把堆栈存盘，再交给原来的 handler。
class CrashHandler(
  val previousHandler: Thread.UncaughtExceptionHandler?,
  val context: Context
) : Thread.UncaughtExceptionHandler {
  override fun uncaughtException(
    thread: Thread,
    throwable: Throwable
  ) {
    // 写入失败不能影响崩溃流程，吞掉异常。
    runCatching {
      CrashReporter.writeCrashReport(context, thread, throwable)
    }
    previousHandler?.uncaughtException(thread, throwable)
  }
}
