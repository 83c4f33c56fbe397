/*
 * Holds the payload of a search response: the documents found and the images that go with them.
 */
package com.telbevio.search

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing Documents or Images key decodes as an empty list.
 */
@Serializable
@SerialName("com.telbevio.search.DoubaoSearchService.GlobalResult")
data class GlobalResult(
    @SerialName("Documents") val documents: List<GlobalDocument> = emptyList(),
    @SerialName("Images") val images: List<GlobalImage> = emptyList()
)
