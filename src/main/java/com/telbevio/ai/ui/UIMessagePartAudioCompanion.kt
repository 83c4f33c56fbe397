/*
 * Returns the single UIMessagePartAudioSerializer object for audio parts.
 */
package com.telbevio.ai.ui

import kotlinx.serialization.KSerializer

public class UIMessagePartAudioCompanion {
    public fun serializer(): KSerializer<UIMessagePart.Audio> = UIMessagePartAudioSerializer
}
