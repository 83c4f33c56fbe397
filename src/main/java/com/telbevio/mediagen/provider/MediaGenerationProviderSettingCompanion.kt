/*
 * Supplies the serializer for the whole MediaGenerationProviderSetting type from its lazily cached
 * instance, cast to the typed KSerializer.
 */
package com.telbevio.mediagen.provider

import kotlinx.serialization.KSerializer

public object MediaGenerationProviderSettingCompanion {
    @Suppress("UNCHECKED_CAST")
    public fun serializer(): KSerializer<MediaGenerationProviderSetting> =
        MediaGenerationProviderSetting.`$cachedSerializer$delegate`.value as KSerializer<MediaGenerationProviderSetting>
}
