/*
 * Returns the single UIMessagePartDocumentSerializer object for document parts.
 */
package com.telbevio.ai.ui

import kotlinx.serialization.KSerializer

public class UIMessagePartDocumentCompanion {
    public fun serializer(): KSerializer<UIMessagePart.Document> = UIMessagePartDocumentSerializer
}
