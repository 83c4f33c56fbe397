/*
 * A short tour of the library on the plain JVM: encodes message parts, a stream chunk and a
 * provider setting to JSON and decodes each back, then decodes a small Doubao search response.
 */
package com.telbevio.example

import com.telbevio.ai.ui.ServerToolStatus
import com.telbevio.ai.ui.StreamChunk
import com.telbevio.ai.ui.UIMessagePart
import com.telbevio.ai.ui.UIMessagePartCompanion
import com.telbevio.ai.ui.serializer
import com.telbevio.mediagen.provider.MediaGenerationModelProviderSetting
import com.telbevio.mediagen.provider.MediaGenerationProviderSetting
import com.telbevio.mediagen.provider.MediaGenerationProviderSettingCompanion
import com.telbevio.search.GlobalResponse

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive

/**
 * Each of the four blocks encodes with a serializer passed in by hand and decodes with that same
 * serializer, so each printed decoded value can be set against the JSON printed above it.
 */
fun main() {
    val parts: List<UIMessagePart> = listOf(
        UIMessagePart.Image("https://example.com/cat.png"),
        UIMessagePart.Document("https://example.com/report.pdf", "report.pdf", "application/pdf"),
        UIMessagePart.ServerTool("call-1", "web_search", JsonPrimitive("cats"), null, ServerToolStatus.COMPLETED),
    )
    // The element serializer comes from UIMessagePartCompanion, so the one list can hold Image,
    // Document and ServerTool parts side by side.
    val partsSerializer = ListSerializer(UIMessagePartCompanion().serializer())
    // The default Json skips elements equal to their defaults: the Image's null metadata is left
    // out, while the Document's "application/pdf" differs from DEFAULT_MIME and is written.
    val partsJson = Json.encodeToString(partsSerializer, parts)
    println("parts:    $partsJson")
    println("decoded:  ${Json.decodeFromString(partsSerializer, partsJson)}")

    val chunk = StreamChunk.ReasoningDelta("reasoning-1", "Thinking about cats")
    // The JSON keeps only id and text here, since the null metadata and the TEXT reasoning type
    // are both defaults; decoding brings both back from their defaults.
    val chunkJson = Json.encodeToString(StreamChunk.ReasoningDelta.serializer(), chunk)
    println("chunk:    $chunkJson")
    println("decoded:  ${Json.decodeFromString(StreamChunk.ReasoningDelta.serializer(), chunkJson)}")

    val setting: MediaGenerationProviderSetting = MediaGenerationProviderSetting.OpenAI(
        apiKey = "sk-example",
        models = listOf(MediaGenerationModelProviderSetting.OpenAI("gpt-image-1")),
    )
    // The serializer comes from MediaGenerationProviderSettingCompanion and serves the base type
    // that the setting is declared with; the apiKey goes into the printed JSON as it stands.
    val settingJson = Json.encodeToString(MediaGenerationProviderSettingCompanion.serializer(), setting)
    println("setting:  $settingJson")
    println("decoded:  ${Json.decodeFromString(MediaGenerationProviderSettingCompanion.serializer(), settingJson)}")

    val searchJson = """
        {"ResponseMetadata": {"RequestId": "req-42"},
         "Result": {"Documents": [{"Url": "https://example.com/cats", "Title": "All about cats",
                                   "Snippet": [{"Text": "Cats sleep a lot."}]}],
                    "Images": [{"ImageUrl": "https://example.com/cat.png"}]}}
    """
    println("search:   ${Json.decodeFromString(GlobalResponse.serializer(), searchJson)}")
}
