/*
 * Returns the single UIMessagePartReasoningSerializer object for reasoning parts.
 */
package com.telbevio.ai.ui

import kotlinx.serialization.KSerializer

public class UIMessagePartReasoningCompanion {
    public fun serializer(): KSerializer<UIMessagePart.Reasoning> = UIMessagePartReasoningSerializer
}
