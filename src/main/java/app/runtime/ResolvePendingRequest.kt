/*
 * Answers a stored question request. It reads the request's JSON file from the request store,
 * rebuilds a PendingRequest, converts it to a question request, and pairs each question with the
 * caller's selected options by position. It then saves an "allow" response whose updated input
 * carries the original questions plus the answer map. resolve returns false when the file is
 * missing or unreadable or cannot become a question request; otherwise it saves the response and
 * returns true.
 */
package app.runtime

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.io.File

class ResolvePendingRequest(
    private val store: ClaudeCodeProvider,
    private val requestId: String,
    private val answers: List<List<String>>,
) {

    fun resolve(): Boolean {
        val bridge = store.bridge
        val requestStore = bridge.requestStore
        val file = File(requestStore.directory, "$requestId.json")
        // A missing or undecodable file yields null, which makes resolve return false below.
        val data = if (file.isFile) {
            runCatching {
                requestStore.json.decodeFromString(StoredRequest.serializer(), file.readText())
            }.getOrNull()
        } else {
            null
        }
        // Kind matching ignores case, and any unrecognised kind string is treated as a permission
        // request.
        val pending = data?.let { stored ->
            val kind = when (stored.kind.lowercase()) {
                "question" -> RequestKind.QUESTION
                "elicitation" -> RequestKind.ELICITATION
                else -> RequestKind.PERMISSION
            }
            PendingRequest(
                requestId = stored.requestId,
                androidSessionId = stored.androidSessionId,
                kind = kind,
                toolName = stored.toolName,
                toolInputJson = stored.toolInput.toString(),
                // Requests without a permission label fall back to the tool name.
                label = if (stored.permissionLabel.isBlank()) stored.toolName else stored.permissionLabel,
                claudeSessionId = stored.claudeSessionId,
            )
        }
        val request = pending?.let { requestStore.toQuestionRequest(it) } ?: return false

        val answerMap = linkedMapOf<String, String>()
        // Answers line up with questions by index: answers [["A","B"], []] give the first question
        // "A, B" and leave out the second, because its joined text is blank.
        request.questions.forEachIndexed { index, question ->
            val selected = answers.getOrNull(index) ?: emptyList()
            val answer = selected.joinToString(", ")
            if (answer.isNotBlank()) answerMap[question.question] = answer
        }

        // Missing or malformed tool input falls back to an empty questions array.
        val questionsText = try {
            val input = bridge.json.parseToJsonElement(pending.toolInputJson).jsonObject
            input["questions"]?.toString() ?: "[]"
        } catch (e: Throwable) {
            "[]"
        }
        val parsedQuestionsElement = try {
            requestStore.json.parseToJsonElement(questionsText)
        } catch (e: Throwable) {
            JsonArray(emptyList())
        }
        val updatedInput = JsonObject(
            mapOf(
                "questions" to parsedQuestionsElement,
                "answers" to JsonObject(answerMap.mapValues { (_, value) -> JsonPrimitive(value) }),
            ),
        )
        val response = StoredResponse(
            "allow",
            false,
            null,
            updatedInput,
            JsonObject(answerMap.mapValues { (_, value) -> JsonPrimitive(value) }),
        )
        requestStore.saveResponse(requestId, response)
        return true
    }
}
