/*
 * Checks the serializers of stream chunks and UI message parts against the default Json format. It
 * covers encode-then-decode round trips, the serial names written under the type key of a
 * polymorphic part list, and failures when required fields are missing. It also checks the
 * fallback values that absent optional fields get, and that defaults are left out of the output
 * unless encodeDefaults is set. Each assertion compares whole values, so these tests depend on
 * data-class equality.
 */
package com.telbevio.ai.ui

import kotlin.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class AiUiSerializersTest {
    /**
     * Shared metadata object, so the round trips also check that a nested JSON object survives.
     */
    private val meta = buildJsonObject { put("source", "test") }

    /**
     * Encodes and then decodes with the same serializer and compares the result with the input, so
     * a field dropped or swapped in either direction fails the equality check.
     */
    private fun <T> roundTrip(serializer: KSerializer<T>, value: T) =
        assertEquals(value, Json.decodeFromString(serializer, Json.encodeToString(serializer, value)))

    @Test
    fun streamChunksRoundTripThroughTheirSerializers() {
        // Uses a non-default reasoning type, so a round trip that fell back to the default would
        // fail.
        roundTrip(StreamChunk.ReasoningStart.serializer(), StreamChunk.ReasoningStart("r1", meta, ReasoningType.SUMMARY))
        roundTrip(StreamChunk.ReasoningDelta.serializer(), StreamChunk.ReasoningDelta("r1", "thinking", meta, ReasoningType.SUMMARY))
        roundTrip(StreamChunk.ReasoningEnd.serializer(), StreamChunk.ReasoningEnd("r1", meta))
        roundTrip(StreamChunk.ServerToolInputDelta.serializer(), StreamChunk.ServerToolInputDelta("t1", "{\"q\":", meta))
        roundTrip(
            StreamChunk.ServerToolEnd.serializer(),
            StreamChunk.ServerToolEnd("t1", meta, JsonPrimitive(42), ServerToolStatus.COMPLETED, meta),
        )
    }

    @Test
    fun mixedPartsRoundTripByTheirSerialNames() {
        val parts = listOf(
            UIMessagePart.Audio("https://x/a.mp3", meta),
            UIMessagePart.Document("https://x/d.pdf", "d.pdf", "application/pdf"),
            UIMessagePart.Image("https://x/i.png"),
            UIMessagePart.Reasoning("because", Instant.parse("2026-01-01T00:00:00Z"),
                Instant.parse("2026-01-01T00:00:05Z"), meta, ReasoningType.SUMMARY),
            UIMessagePart.ServerTool("c1", "search", meta, JsonPrimitive("found"), ServerToolStatus.FAILED),
        )
        // A new companion instance supplies the sealed part serializer, and wrapping it in a list
        // makes each element carry its subclass's serial name.
        val serializer = ListSerializer(UIMessagePartCompanion().serializer())
        val json = Json.encodeToString(serializer, parts)

        // Under default Json the discriminator key is type. The names must come out in list order,
        // one for each part.
        assertEquals(listOf("audio", "document", "image", "reasoning", "server_tool"),
            Json.parseToJsonElement(json).jsonArray.map { it.jsonObject.getValue("type").jsonPrimitive.content })
        assertEquals(parts, Json.decodeFromString(serializer, json))
        // The subclass's own serializer is used here, so no type key is written; passing metadata
        // checks that this field round-trips on an image too.
        roundTrip(UIMessagePartImageCompanion().serializer(), UIMessagePart.Image("https://x/i.png", meta))
    }

    @Test
    fun aMissingRequiredFieldFails() {
        // Every JSON string lacks at least one required field; for example, the ReasoningDelta
        // case has an id but no text, and the ServerToolEnd case lacks the status that the
        // successful decode below supplies.
        val cases = listOf(
            StreamChunk.ReasoningDelta.serializer() to """{"id":"r1"}""",
            StreamChunk.ServerToolEnd.serializer() to """{"id":"t1","output":1}""",
            UIMessagePartDocumentCompanion().serializer() to """{"url":"u"}""",
            UIMessagePartServerToolCompanion().serializer() to """{"toolCallId":"c","toolName":"n"}""",
            UIMessagePartCompanion().serializer() to """{"type":"reasoning","createdAt":"2026-01-01T00:00:00Z"}""",
        )
        for ((serializer, json) in cases) {
            // The JSON string is the assertion message, so a failure names the case that decoded
            // without error.
            assertThrows(json, SerializationException::class.java) { Json.decodeFromString(serializer, json) }
        }
    }

    @Test
    fun anAbsentOptionalFieldDecodesToItsDefault() {
        // An absent metadata decodes as null and an absent reasoning type decodes as TEXT.
        assertEquals(StreamChunk.ReasoningStart("r1", null, ReasoningType.TEXT),
            Json.decodeFromString(StreamChunk.ReasoningStart.serializer(), """{"id":"r1"}"""))
        assertEquals(StreamChunk.ServerToolEnd("t1", status = ServerToolStatus.RUNNING),
            Json.decodeFromString(StreamChunk.ServerToolEnd.serializer(), """{"id":"t1","status":"RUNNING"}"""))
        // An absent mime type falls back to the class's DEFAULT_MIME constant.
        assertEquals(UIMessagePart.Document("u", "f", UIMessagePart.Document.DEFAULT_MIME),
            Json.decodeFromString(UIMessagePartDocumentCompanion().serializer(), """{"url":"u","fileName":"f"}"""))
        // Only the reasoning text is given, so finishedAt and metadata must decode as null and the
        // reasoning type as TEXT.
        val reasoning = Json.decodeFromString(UIMessagePartReasoningCompanion().serializer(), """{"reasoning":"r"}""")
        assertEquals(listOf(null, null, ReasoningType.TEXT),
            listOf(reasoning.finishedAt, reasoning.metadata, reasoning.reasoningType))
    }

    @Test
    fun defaultsAreLeftOutUnlessTheFormatAsksForThem() {
        val chunk = StreamChunk.ReasoningDelta("r1", "t")
        // Plain Json leaves out the null metadata and the TEXT reasoning type because both are
        // defaults.
        assertEquals("""{"id":"r1","text":"t"}""", Json.encodeToString(StreamChunk.ReasoningDelta.serializer(), chunk))
        assertEquals("""{"url":"u","fileName":"f"}""",
            Json.encodeToString(UIMessagePartDocumentCompanion().serializer(), UIMessagePart.Document("u", "f")))
        // With encodeDefaults the same chunk writes every field in declaration order, including an
        // explicit null for metadata.
        assertEquals("""{"id":"r1","text":"t","metadata":null,"reasoningType":"TEXT"}""",
            Json { encodeDefaults = true }.encodeToString(StreamChunk.ReasoningDelta.serializer(), chunk))
    }
}
