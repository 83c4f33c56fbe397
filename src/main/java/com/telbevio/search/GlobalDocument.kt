/*
 * Decodes one search result document from JSON whose keys are capitalized, mapping Url, Title and
 * Snippet onto Kotlin properties.
 */
package com.telbevio.search

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Url and Title are required, so decoding fails without them, while a missing Snippet becomes an
 * empty list.
 */
@Serializable
@SerialName("com.telbevio.search.DoubaoSearchService.GlobalDocument")
data class GlobalDocument(
    @SerialName("Url") val url: String,
    @SerialName("Title") val title: String,
    @SerialName("Snippet") val snippet: List<GlobalSnippet> = emptyList()
)
