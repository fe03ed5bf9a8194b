/*
 * Adds run state to the repository contract: capabilities, current agent, location, ready and
 * running checks, two read-only states, and suspending waits for start, idle and stop.
 */
package app.agent.status;

import coroutine.Continuation;
import flows.ReadOnlyState;

public interface SessionClient extends AssistantRepository {
    ProviderCapabilities capabilities();

    AgentId currentAgent();

    Object awaitIdle(Continuation continuation);

    Object awaitStarted(Continuation continuation);

    Object awaitStopped(Continuation continuation);

    boolean isReady();

    boolean isRunning();

    ProviderLocation location();

    ReadOnlyState statusFlow();

    ReadOnlyState runtimeState();
}
