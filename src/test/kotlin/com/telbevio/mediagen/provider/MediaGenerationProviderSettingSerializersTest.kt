/*
 * Checks the provider settings serializers with Json: a mixed list encodes each provider under its
 * serial name and decodes back to equal values. It also checks that {} decodes to the defaults
 * with a fresh random id, and that plain Json writes only the non-default fields while
 * encodeDefaults writes them all.
 */
package com.telbevio.mediagen.provider

import kotlin.uuid.Uuid
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class MediaGenerationProviderSettingSerializersTest {
    @Test
    fun aListOfProvidersRoundTripsByTheirSerialNames() {
        // Each provider changes a different field from its defaults, so a round trip that lost any
        // one of those fields would not compare equal.
        val settings = listOf(
            MediaGenerationProviderSetting.OpenAI(apiKey = "sk-1",
                models = listOf(MediaGenerationModelProviderSetting.OpenAI("gpt-image-1"))),
            MediaGenerationProviderSetting.Aliyun(name = "Bailian", workspaceId = "ws-1",
                models = listOf(MediaGenerationModelProviderSetting.Aliyun("wan2.2-t2i-flash"))),
            MediaGenerationProviderSetting.MiniMax(baseUrl = "https://proxy.example/v1",
                models = listOf(MediaGenerationModelProviderSetting.MiniMax("image-01"))),
            MediaGenerationProviderSetting.OpenRouter(
                models = listOf(MediaGenerationModelProviderSetting.OpenRouter("a"), MediaGenerationModelProviderSetting.OpenRouter("b"))),
        )
        // The base companion's sealed serializer is used for each element, so every object carries
        // a type key.
        val serializer = ListSerializer(MediaGenerationProviderSettingCompanion.serializer())
        val json = Json.encodeToString(serializer, settings)

        assertEquals(listOf("openai", "aliyun", "minimax", "openrouter"),
            Json.parseToJsonElement(json).jsonArray.map { it.jsonObject.getValue("type").jsonPrimitive.content })
        // Decoding must rebuild equal values, which covers Aliyun's extra workspaceId slot and the
        // models lists.
        assertEquals(settings, Json.decodeFromString(serializer, json))
    }

    @Test
    fun absentFieldsFallBackToTheirDefaultsAndDefaultsAreLeftOut() {
        val first = Json.decodeFromString(MediaGenerationProviderSettingAliyunCompanion.serializer(), "{}")
        val second = Json.decodeFromString(MediaGenerationProviderSettingAliyunCompanion.serializer(), "{}")
        // Every field except the id must equal its default; the random id is copied from the
        // decoded value so that equality can hold.
        assertEquals(MediaGenerationProviderSetting.Aliyun(id = first.id), first)
        // Each decode without an id draws a new random one, so two decodes of the same empty
        // object differ.
        assertNotEquals(first.id, second.id)

        val id = Uuid.parse("123e4567-e89b-12d3-a456-426614174000")
        val serializer = MediaGenerationProviderSettingOpenRouterCompanion.serializer()
        // Only the id is written, because every other field equals its default and the models list
        // is empty.
        assertEquals("""{"id":"$id"}""", Json.encodeToString(serializer, MediaGenerationProviderSetting.OpenRouter(id)))
        // With encodeDefaults every element is written in descriptor order, and the empty models
        // list appears as [].
        assertEquals(
            """{"id":"$id","name":"OpenRouter","apiKey":"","baseUrl":"https://openrouter.ai/api/v1","models":[]}""",
            Json { encodeDefaults = true }.encodeToString(serializer, MediaGenerationProviderSetting.OpenRouter(id)),
        )
    }
}
