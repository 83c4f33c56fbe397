/*
 * Converts UIMessagePart.Reasoning to and from a five-element structure: the reasoning text, a
 * createdAt instant, a nullable finishedAt instant, nullable metadata, and a reasoningType. The
 * serializer for reasoningType is taken from slot 4 of UIMessagePart.Reasoning.`$childSerializers`
 * as a Lazy, both in childSerializers and in deserialize. deserialize reads elements in any order,
 * sets one bit per element in a mask, and passes the mask and the values to the Reasoning
 * constructor. serialize delegates to UIMessagePart.Reasoning.`write$Self$ai` inside a begin/end
 * structure pair.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.telbevio.ai.ui

import kotlin.time.Instant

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
import kotlinx.serialization.internal.InstantSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer

public object UIMessagePartReasoningSerializer : GeneratedSerializer<UIMessagePart.Reasoning> {
    /**
     * Index order is reasoning 0, createdAt 1, finishedAt 2, metadata 3, reasoningType 4. Only the
     * reasoning text is marked required.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("reasoning", this,
            5).apply {
                addElement("reasoning", isOptional = false)
                addElement("createdAt", isOptional = true)
                addElement("finishedAt", isOptional = true)
                addElement("metadata", isOptional = true)
                addElement("reasoningType", isOptional = true)
            }

    /**
     * The position of each entry equals its element index. lazies[4] must line up with
     * reasoningType at index 4, and its value is resolved here.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val lazies: Array<Lazy<KSerializer<*>>> = UIMessagePart.Reasoning.`$childSerializers`
        return arrayOf(
            StringSerializer,
            InstantSerializer,
            InstantSerializer.nullable,
            JsonObjectSerializer.nullable,
            lazies[4].value
        )
    }

    public override fun deserialize(decoder: Decoder): UIMessagePart.Reasoning {
        var decoding: Boolean = true
        // Bit mask of the elements read so far
        var seen: Int = 0
        var reasoning: String? = null
        var createdAt: Instant? = null
        var finishedAt: Instant? = null
        var metadata: JsonObject? = null
        var reasoningType: ReasoningType? = null
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        // The array is fetched once before the loop. lazies[4].value is only evaluated if a
        // reasoningType element actually arrives.
        val lazies: Array<Lazy<KSerializer<*>>> = UIMessagePart.Reasoning.`$childSerializers`
        while (decoding) {
            val index: Int = composite.decodeElementIndex(descriptor)
            when (index) {
                DECODE_DONE -> {
                    decoding = false
                }

                0 -> {
                    reasoning = composite.decodeStringElement(descriptor, 0)
                    seen = (seen or 1)
                }

                1 -> {
                    // createdAt is decoded as a non-null Instant, whereas finishedAt in the next
                    // branch goes through the nullable path.
                    createdAt = composite.decodeSerializableElement(descriptor, 1, InstantSerializer,
                        createdAt)
                    seen = (seen or 2)
                }

                2 -> {
                    finishedAt = composite.decodeNullableSerializableElement(descriptor, 2,
                        InstantSerializer, finishedAt)
                    seen = (seen or 4)
                }

                3 -> {
                    metadata = composite.decodeNullableSerializableElement(descriptor, 3,
                        JsonObjectSerializer, metadata)
                    seen = (seen or 8)
                }

                4 -> {
                    // The lazily resolved serializer is cast to KSerializer<ReasoningType> so the
                    // result can be stored in reasoningType.
                    reasoningType = composite.decodeSerializableElement(descriptor, 4,
                        lazies[4].value as KSerializer<ReasoningType>, reasoningType)
                    // The bits run 1, 2, 4, 8 and 16. If only reasoning and createdAt are read,
                    // seen is 3; if all five are read, it is 31.
                    seen = (seen or 16)
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // This runs only after DECODE_DONE, so the constructor receives every value the input
        // held.
        composite.endStructure(descriptor)
        return UIMessagePart.Reasoning(
            seen, reasoning, createdAt,
            finishedAt, metadata, reasoningType, null
        )
    }

    public override fun serialize(encoder: Encoder, value: UIMessagePart.Reasoning) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        UIMessagePart.Reasoning.`write$Self$ai`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
