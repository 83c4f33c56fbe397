/*
 * Converts UIMessagePart.Image to and from a structure with a required url string and optional,
 * nullable metadata. The descriptor sets url at index 0 and metadata at index 1. childSerializers
 * and the decode branches follow the same numbering. deserialize loops over the indexes the
 * decoder reports, stores each value and marks its bit, then passes the mask and values to the
 * Image constructor. serialize wraps UIMessagePart.Image.`write$Self$ai` in a begin/end structure
 * pair.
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

public object UIMessagePartImageSerializer : GeneratedSerializer<UIMessagePart.Image> {
    /**
     * The numbering comes from the order of the addElement calls. Adding or moving an element
     * shifts the indexes used in deserialize and childSerializers.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("image", this,
            2).apply {
                addElement("url", isOptional = false)
                addElement("metadata", isOptional = true)
            }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(StringSerializer, JsonObjectSerializer.nullable)

    public override fun deserialize(decoder: Decoder): UIMessagePart.Image {
        var decoding: Boolean = true
        // Bit mask of the elements read so far
        var seen: Int = 0
        var url: String? = null
        var metadata: JsonObject? = null
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        while (decoding) {
            val index: Int = composite.decodeElementIndex(descriptor)
            when (index) {
                // DECODE_DONE leaves the loop. An index other than 0 or 1 throws
                // UnknownFieldException.
                DECODE_DONE -> {
                    decoding = false
                }

                0 -> {
                    url = composite.decodeStringElement(descriptor, 0)
                    // url sets bit 1 and metadata sets bit 2. An image carrying only a url
                    // produces seen = 1.
                    seen = (seen or 1)
                }

                1 -> {
                    // The current metadata is passed as the previous value, and the newest read
                    // overwrites it.
                    metadata = composite.decodeNullableSerializableElement(descriptor, 1,
                        JsonObjectSerializer, metadata)
                    seen = (seen or 2)
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // The structure closes only after the loop, before the Image is built.
        composite.endStructure(descriptor)
        return UIMessagePart.Image(seen, url, metadata, null)
    }

    public override fun serialize(encoder: Encoder, value: UIMessagePart.Image) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        UIMessagePart.Image.`write$Self$ai`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
