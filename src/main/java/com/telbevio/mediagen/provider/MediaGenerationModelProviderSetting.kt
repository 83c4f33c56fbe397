/*
 * A model offered by a media-generation provider, kept in that provider's settings.
 */
package com.telbevio.mediagen.provider

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A model of any provider is identified only by modelId, and no subclass adds a field, so two
 * models of the same subclass are equal exactly when their ids match, while models of different
 * subclasses never are.
 */
@Serializable
sealed class MediaGenerationModelProviderSetting {
    /**
     * Each subclass overrides this with its constructor parameter, so the base serializer can read
     * one id field whatever the provider.
     */
    abstract val modelId: String

    @Serializable
    @SerialName("openai")
    data class OpenAI(override val modelId: String) : MediaGenerationModelProviderSetting()

    @Serializable
    @SerialName("aliyun")
    data class Aliyun(override val modelId: String) : MediaGenerationModelProviderSetting()

    @Serializable
    @SerialName("minimax")
    data class MiniMax(override val modelId: String) : MediaGenerationModelProviderSetting()

    @Serializable
    @SerialName("openrouter")
    data class OpenRouter(override val modelId: String) : MediaGenerationModelProviderSetting()
}
