/*
 * Hands callers the single OpenRouter settings serializer object as a typed KSerializer.
 */
package com.telbevio.mediagen.provider

import kotlinx.serialization.KSerializer

public object MediaGenerationProviderSettingOpenRouterCompanion {
    public fun serializer(): KSerializer<MediaGenerationProviderSetting.OpenRouter> =
        MediaGenerationProviderSettingOpenRouterSerializer
}
