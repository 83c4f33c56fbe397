/*
 * Returns the single UIMessagePartImageSerializer object for image parts.
 */
package com.telbevio.ai.ui

import kotlinx.serialization.KSerializer

public class UIMessagePartImageCompanion {
    public fun serializer(): KSerializer<UIMessagePart.Image> = UIMessagePartImageSerializer
}
