/*
 * Converts UIMessagePart.Audio to and from a structure holding a required url string and an
 * optional, nullable metadata JSON object. The descriptor fixes element indexes 0 and 1, and
 * childSerializers, the decode loop and the constructor argument order all depend on that
 * numbering. deserialize takes elements in whatever order the decoder reports them and records
 * each one in a bit mask that goes to the constructor. serialize opens a structure, hands the
 * field writing to UIMessagePart.Audio.`write$Self$ai`, then closes it.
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

public object UIMessagePartAudioSerializer : GeneratedSerializer<UIMessagePart.Audio> {
    /**
     * Indexes follow the order of the addElement calls, so url is 0 and metadata is 1. The count 2
     * must equal the number of calls.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("audio", this,
            2).apply {
                addElement("url", isOptional = false)
                addElement("metadata", isOptional = true)
            }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(StringSerializer, JsonObjectSerializer.nullable)

    public override fun deserialize(decoder: Decoder): UIMessagePart.Audio {
        var decoding: Boolean = true
        // Bit mask of the elements read so far
        var seen: Int = 0
        var url: String? = null
        var metadata: JsonObject? = null
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        while (decoding) {
            val index: Int = composite.decodeElementIndex(descriptor)
            when (index) {
                // DECODE_DONE ends the loop. Any index other than 0 or 1 throws
                // UnknownFieldException instead of being skipped.
                DECODE_DONE -> {
                    decoding = false
                }

                0 -> {
                    url = composite.decodeStringElement(descriptor, 0)
                    // Bit 1 marks url. If both elements are read, seen is 1 or 2 = 3; if only url
                    // is read, it is 1.
                    seen = (seen or 1)
                }

                1 -> {
                    // The current metadata is passed in as the previous value. If the key repeats,
                    // the later read is the one kept.
                    metadata = composite.decodeNullableSerializableElement(descriptor, 1,
                        JsonObjectSerializer, metadata)
                    seen = (seen or 2)
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // This runs only after the loop has ended, to close the structure that beginStructure
        // opened.
        composite.endStructure(descriptor)
        return UIMessagePart.Audio(seen, url, metadata, null)
    }

    public override fun serialize(encoder: Encoder, value: UIMessagePart.Audio) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        UIMessagePart.Audio.`write$Self$ai`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
