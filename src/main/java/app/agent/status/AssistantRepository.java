/*
 * Defines the operations a client can ask of an assistant backend: session life cycle and
 * messages, prompts and questions, provider and MCP server authorization, configuration, file and
 * text search, version control data and server health. Every method except baseUrl, serverUrl,
 * scope and events is suspending: it takes a Continuation as its last argument and returns an
 * untyped Object, so callers must know the concrete result type of each call. Those four answer at
 * once, and events hands back an EventFlow that callers collect rather than await.
 */
package app.agent.status;

import app.serial.JsonObject;
import coroutine.Continuation;
import flows.EventFlow;

import com.dalvaro.andcode.core.api.PromptRequest;

import java.util.ArrayList;
import java.util.Map;

public interface AssistantRepository {
    Object abortSession(String sessionId, Continuation continuation);

    /**
     * addMcpServer takes the whole server description as a JsonObject, while the other MCP calls
     * pick an existing server by its name string.
     */
    Object addMcpServer(JsonObject mcpServer, Continuation continuation);

    /**
     * The inputs map is raw, so its key and value types are not checked here;
     * completeProviderOAuth takes the same providerId and int method pair with a code string in
     * place of the map.
     */
    Object authorizeProvider(String providerId, int method, Map inputs, Continuation continuation);

    String baseUrl();

    Object commands(Continuation continuation);

    Object completeProviderOAuth(String providerId, int method, String code, Continuation continuation);

    Object config(Continuation continuation);

    Object configProviders(Continuation continuation);

    Object connectMcpServer(String name, Continuation continuation);

    Object createSession(String title, String permission, Continuation continuation);

    Object deleteMessage(String sessionId, String messageId, Continuation continuation);

    Object deleteSession(String sessionId, Continuation continuation);

    Object disconnectMcpServer(String name, Continuation continuation);

    Object renameSession(String sessionId, String title, Continuation continuation);

    EventFlow events();

    /**
     * sortBy and limit are boxed, so unlike the primitive parameters elsewhere they can be passed
     * as null.
     */
    Object findFiles(String query, String pattern, Boolean sortBy, String sortOrder, Integer limit, Continuation continuation);

    Object forkSession(String sessionId, String directory, String q, Continuation continuation);

    Object health(Continuation continuation);

    Object mcpAuth(String name, Continuation continuation);

    Object mcpAuthCallback(String name, String authorizationCode, Continuation continuation);

    Object mcpServers(Continuation continuation);

    Object sendMessage(String sessionId, String model, PermissionMode agent, boolean variant, Continuation continuation);

    /**
     * parts is a raw ArrayList, so nothing here checks what its elements are; prompt takes a typed
     * PromptRequest instead.
     */
    Object sendPrompt(String sessionId, ArrayList parts, String model, Continuation continuation);

    Object sessionChildren(String sessionId, String variant, Continuation continuation);

    Object sessionDiff(String sessionId, String directory, String q, Continuation continuation);

    Object sessionMessages(String sessionId, String directory, Continuation continuation);

    Object sessionStatus(String sessionId, Continuation continuation);

    Object sessionTodo(String sessionId, Continuation continuation);

    Object session(String sessionId, Continuation continuation);

    Object setProviderApiKey(String providerId, String apiKey, Map options, Continuation continuation);

    Object shareSession(String sessionId, String model, Continuation continuation);

    Object skills(Continuation continuation);

    Object pendingQuestions(String sessionId, Continuation continuation);

    Object providerAuthMethods(Continuation continuation);

    Object providers(Continuation continuation);

    Object prompt(String sessionId, PromptRequest request, Continuation continuation);

    Object searchText(String query, String variant, Continuation continuation);

    ProviderScope scope();

    Object removeMcpAuth(String name, Continuation continuation);

    Object removeProviderAuth(String providerId, Continuation continuation);

    Object rejectQuestion(String questionId, String model, Continuation continuation);

    Object revertMessage(String sessionId, String messageId, String permissionMode, String directory, Continuation continuation);

    Object unshareSession(String sessionId, Continuation continuation);

    Object updateConfig(JsonObject updatedConfig, Continuation continuation);

    Object version(Continuation continuation);

    Object vcsDiff(String mode, String variant, Integer limit, Continuation continuation);

    String serverUrl();

    Object summarizeSession(String sessionId, String providerId, String modelId, Continuation continuation);

    Object vcsInfo(String model, Continuation continuation);

    Object vcsStatus(String model, Continuation continuation);

}
