/*
 * Returns the single UIMessagePartServerToolSerializer object for server tool parts.
 */
package com.telbevio.ai.ui

import kotlinx.serialization.KSerializer

public class UIMessagePartServerToolCompanion {
    public fun serializer(): KSerializer<UIMessagePart.ServerTool> = UIMessagePartServerToolSerializer
}
