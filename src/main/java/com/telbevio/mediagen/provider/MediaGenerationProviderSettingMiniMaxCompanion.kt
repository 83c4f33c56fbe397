/*
 * Hands callers the single MiniMax settings serializer object as a typed KSerializer.
 */
package com.telbevio.mediagen.provider

import kotlinx.serialization.KSerializer

public object MediaGenerationProviderSettingMiniMaxCompanion {
    public fun serializer(): KSerializer<MediaGenerationProviderSetting.MiniMax> =
        MediaGenerationProviderSettingMiniMaxSerializer
}
