/*
 * Hands callers the single OpenAI settings serializer object as a typed KSerializer.
 */
package com.telbevio.mediagen.provider

import kotlinx.serialization.KSerializer

public object MediaGenerationProviderSettingOpenAICompanion {
    public fun serializer(): KSerializer<MediaGenerationProviderSetting.OpenAI> =
        MediaGenerationProviderSettingOpenAISerializer
}
