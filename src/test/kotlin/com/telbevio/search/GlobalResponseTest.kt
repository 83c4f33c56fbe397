/*
 * Decodes search responses whose keys start with capital letters, using Json that ignores unknown
 * keys. It checks a full result, a response that carries an error and no result, and that a
 * document without Url fails to decode. The fallback values of absent keys are checked through
 * equality with default-constructed objects.
 */
package com.telbevio.search

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class GlobalResponseTest {
    /**
     * The responses hold keys that no class declares, such as Action, which plain Json would
     * reject.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun decodesAResponseWithCapitalisedKeys() {
        val response = json.decodeFromString(GlobalResponse.serializer(), """
            {"ResponseMetadata": {"RequestId": "req-1", "Action": "WebSearch"},
             "Result": {
               "Documents": [
                 {"Url": "https://a.example", "Title": "A", "Snippet": [{"Text": "first"}, {"Text": "second"}]},
                 {"Url": "https://b.example", "Title": "B"}
               ],
               "Images": [{"ImageUrl": "https://a.example/i.png"}]
             }}
        """)
        // Only RequestId is set, so the error takes its null default.
        assertEquals(ResponseMetadata("req-1"), response.responseMetadata)
        assertEquals(
            GlobalResult(
                listOf(
                    GlobalDocument("https://a.example", "A", listOf(GlobalSnippet("first"), GlobalSnippet("second"))),
                    GlobalDocument("https://b.example", "B"),
                ),
                listOf(GlobalImage("https://a.example/i.png")),
            ),
            response.result,
        )

        val failed = json.decodeFromString(GlobalResponse.serializer(),
            """{"ResponseMetadata": {"RequestId": "req-2", "Error": {"Code": "Throttled", "Message": "slow down"}}}""")
        assertEquals(ResponseMetadata("req-2", ResponseMetadata.Error("Throttled", "slow down")), failed.responseMetadata)
        // An absent Result decodes as null, while the metadata carries the error.
        assertEquals(null, failed.result)
    }

    @Test
    fun aDocumentWithoutUrlFails() {
        // Url is required for a document, and a missing one makes the whole response fail.
        assertThrows(SerializationException::class.java) {
            json.decodeFromString(GlobalResponse.serializer(), """{"Result": {"Documents": [{"Title": "A"}]}}""")
        }
    }
}
