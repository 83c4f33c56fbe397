/*
 * Converts UIMessagePart.Document to and from a structure with required url and fileName strings,
 * an optional mime string and optional nullable metadata. The four element indexes fixed by the
 * descriptor tie together childSerializers, the branches of the decode loop, the bit mask and the
 * order of the constructor arguments. deserialize fills local variables as the decoder reports
 * each index, then builds the Document from them and the mask. serialize brackets
 * UIMessagePart.Document.`write$Self$ai` between beginStructure and endStructure.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.telbevio.ai.ui

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer

public object UIMessagePartDocumentSerializer : GeneratedSerializer<UIMessagePart.Document> {
    /**
     * Indexes come from the order of addElement: url 0, fileName 1, mime 2, metadata 3. mime is
     * optional, but unlike metadata it is read as a plain string, not a nullable one.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("document", this,
            4).apply {
                addElement("url", isOptional = false)
                addElement("fileName", isOptional = false)
                addElement("mime", isOptional = true)
                addElement("metadata", isOptional = true)
            }

    /**
     * The entries must stay in element-index order. Slot 2 is a non-null StringSerializer for
     * mime, and only slot 3 for metadata is nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        JsonObjectSerializer.nullable,
    )

    public override fun deserialize(decoder: Decoder): UIMessagePart.Document {
        var decoding: Boolean = true
        // Bit mask of the elements read so far
        var seen: Int = 0
        var url: String? = null
        var fileName: String? = null
        var mime: String? = null
        var metadata: JsonObject? = null
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        while (decoding) {
            val index: Int = composite.decodeElementIndex(descriptor)
            when (index) {
                // DECODE_DONE stops the loop. Indexes above 3 throw UnknownFieldException.
                DECODE_DONE -> {
                    decoding = false
                }

                0 -> {
                    url = composite.decodeStringElement(descriptor, 0)
                    // Each element sets its own bit: 1, 2, 4 or 8. With only url and fileName
                    // present, seen is 3; with all four present, it is 15.
                    seen = (seen or 1)
                }

                1 -> {
                    fileName = composite.decodeStringElement(descriptor, 1)
                    seen = (seen or 2)
                }

                2 -> {
                    mime = composite.decodeStringElement(descriptor, 2)
                    seen = (seen or 4)
                }

                3 -> {
                    // The existing metadata is passed as the previous value, and a repeated key
                    // replaces it.
                    metadata = composite.decodeNullableSerializableElement(descriptor, 3,
                        JsonObjectSerializer, metadata)
                    seen = (seen or 8)
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // This closes the structure only after DECODE_DONE, so every element has been read before
        // the Document is built.
        composite.endStructure(descriptor)
        return UIMessagePart.Document(seen, url, fileName, mime, metadata, null)
    }

    public override fun serialize(encoder: Encoder, value: UIMessagePart.Document) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        UIMessagePart.Document.`write$Self$ai`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
