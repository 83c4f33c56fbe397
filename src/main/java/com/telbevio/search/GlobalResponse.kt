/*
 * Wraps a whole search response, pairing its metadata with an optional result payload decoded from
 * JSON.
 */
package com.telbevio.search

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing ResponseMetadata falls back to a default-constructed instance, and a missing Result
 * decodes as null.
 */
@Serializable
@SerialName("com.telbevio.search.DoubaoSearchService.GlobalResponse")
data class GlobalResponse(
    @SerialName("ResponseMetadata") val responseMetadata: ResponseMetadata = ResponseMetadata(),
    @SerialName("Result") val result: GlobalResult? = null
)
