/*
 * Holds one image entry decoded from JSON under the ImageUrl key.
 */
package com.telbevio.search

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing ImageUrl key decodes as null rather than failing.
 */
@Serializable
@SerialName("com.telbevio.search.DoubaoSearchService.GlobalImage")
data class GlobalImage(@SerialName("ImageUrl") val imageUrl: String? = null)
