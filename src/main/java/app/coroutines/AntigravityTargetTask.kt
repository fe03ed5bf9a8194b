/*
 * Each invocation runs one health probe on the application's antigravity target.
 */
package app.coroutines

import com.dalvaro.andcode.AndCodeApplication

class AntigravityTargetTask(val application: AndCodeApplication) {
    suspend operator fun invoke() {
        application.antigravityTarget.probeHealth()
    }
}
