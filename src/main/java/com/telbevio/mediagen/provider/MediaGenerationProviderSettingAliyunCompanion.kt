/*
 * Hands callers the single Aliyun settings serializer object as a typed KSerializer.
 */
package com.telbevio.mediagen.provider

import kotlinx.serialization.KSerializer

public object MediaGenerationProviderSettingAliyunCompanion {
    public fun serializer(): KSerializer<MediaGenerationProviderSetting.Aliyun> =
        MediaGenerationProviderSettingAliyunSerializer
}
