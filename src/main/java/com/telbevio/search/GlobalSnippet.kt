/*
 * Holds one snippet of a search result document, decoded from its capitalized Text key.
 */
package com.telbevio.search

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing Text key decodes as an empty snippet.
 */
@Serializable
@SerialName("com.telbevio.search.DoubaoSearchService.GlobalSnippet")
data class GlobalSnippet(@SerialName("Text") val text: String = "")
