/*
 * Returns UIMessagePart's `$cachedSerializer$delegate` value, cast to KSerializer<UIMessagePart>.
 */
package com.telbevio.ai.ui

import kotlinx.serialization.KSerializer

public class UIMessagePartCompanion {
    public fun serializer(): KSerializer<UIMessagePart> =
        UIMessagePart.`$cachedSerializer$delegate`.value as KSerializer<UIMessagePart>
}
