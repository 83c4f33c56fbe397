/*
 * Holds the metadata of a search response: the request id and the error that the service reports.
 */
package com.telbevio.search

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every key is optional, so a default-constructed instance stands for absent metadata; Error is
 * null when the request succeeded.
 */
@Serializable
@SerialName("com.telbevio.search.DoubaoSearchService.ResponseMetadata")
data class ResponseMetadata(
    @SerialName("RequestId") val requestId: String = "",
    @SerialName("Error") val error: Error? = null
) {
    /**
     * The service's error code and its message.
     */
    @Serializable
    @SerialName("com.telbevio.search.DoubaoSearchService.ResponseMetadata.Error")
    data class Error(
        @SerialName("Code") val code: String = "",
        @SerialName("Message") val message: String = ""
    )
}
