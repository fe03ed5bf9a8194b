package com.dalvaro.andcode

import androidx.test.core.app.ApplicationProvider
import app.agent.status.ConnectionManager
import app.runtime.CodexClient
import app.runtime.CommandRunner
import app.session4.SessionTracker
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 56: the application creates each shared object once; Koin and the runtime get the same ones. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AndCodeApplication::class)
class AndCodeApplicationTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()

    @Test
    fun koinAndTheRuntimeShareTheApplicationsObjects() {
        val koin = GlobalContext.get()
        assertSame(app.connections(), koin.get<ConnectionManager>())
        assertSame(app.sessionTracker(), koin.get<SessionTracker>())
        assertSame(app.codexClient, koin.get<CodexClient>())
        // Runtime classes reach the application through their Context.
        assertSame(app.codexClient, CommandRunner(app).environment)
        assertSame(app.connections(), app.clientManager())
    }
}
