/*
 * Decodes a JSON array body into a list of OpenCodeSkill using the client's shared Json settings.
 * A malformed body throws.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

internal class OpenCodeApiClientSkillsParser(private val client: OpenCodeApiClient) : (String) -> List<OpenCodeSkill> {
    override fun invoke(body: String): List<OpenCodeSkill> = client.json.decodeFromString(ListSerializer(OpenCodeSkill.serializer()), body)
}
