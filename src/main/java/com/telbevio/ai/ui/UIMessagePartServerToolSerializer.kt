/*
 * Converts UIMessagePart.ServerTool to and from a six-element structure: toolCallId, toolName,
 * optional nullable input and output JSON values, a required status, and optional nullable
 * metadata. Slot 4 of UIMessagePart.ServerTool.`$childSerializers` supplies the status serializer
 * as a Lazy, shared by childSerializers and deserialize. deserialize collects elements in the
 * order the decoder reports them, sets a bit for each, and builds the ServerTool from the mask and
 * the values. serialize calls UIMessagePart.ServerTool.`write$Self$ai` between beginStructure and
 * endStructure.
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
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonElementSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer

public object UIMessagePartServerToolSerializer : GeneratedSerializer<UIMessagePart.ServerTool> {
    /**
     * The order of the addElement calls gives toolCallId 0, toolName 1, input 2, output 3, status
     * 4, metadata 5. status is required even though it sits among optional elements.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("server_tool", this,
            6).apply {
                addElement("toolCallId", isOptional = false)
                addElement("toolName", isOptional = false)
                addElement("input", isOptional = true)
                addElement("output", isOptional = true)
                addElement("status", isOptional = false)
                addElement("metadata", isOptional = true)
            }

    /**
     * The entries follow element-index order. input and output take any nullable JsonElement, so
     * they are not limited to objects, while metadata must be a JsonObject.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val lazies: Array<out Lazy<out KSerializer<*>>> = UIMessagePart.ServerTool.`$childSerializers`
        return arrayOf(
            StringSerializer,
            StringSerializer,
            JsonElementSerializer.nullable,
            JsonElementSerializer.nullable,
            lazies[4].value,
            JsonObjectSerializer.nullable
        )
    }

    public override fun deserialize(decoder: Decoder): UIMessagePart.ServerTool {
        var decoding: Boolean = true
        // Bit mask of the elements read so far
        var seen: Int = 0
        var toolCallId: String? = null
        var toolName: String? = null
        var input: JsonElement? = null
        var output: JsonElement? = null
        var status: ServerToolStatus? = null
        var metadata: JsonObject? = null
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        // The array is read once per call. Slot 4 is only resolved when a status element is
        // decoded.
        val lazies: Array<out Lazy<out KSerializer<*>>> = UIMessagePart.ServerTool.`$childSerializers`
        while (decoding) {
            val index: Int = composite.decodeElementIndex(descriptor)
            when (index) {
                // DECODE_DONE ends the loop. Any index beyond 5 throws UnknownFieldException.
                DECODE_DONE -> {
                    decoding = false
                }

                0 -> {
                    toolCallId = composite.decodeStringElement(descriptor, 0)
                    seen = (seen or 1)
                }

                1 -> {
                    toolName = composite.decodeStringElement(descriptor, 1)
                    seen = (seen or 2)
                }

                2 -> {
                    // input and output pass their current value as the previous one, and a
                    // repeated key overwrites it.
                    input = composite.decodeNullableSerializableElement(descriptor, 2,
                        JsonElementSerializer, input)
                    seen = (seen or 4)
                }

                3 -> {
                    output = composite.decodeNullableSerializableElement(descriptor, 3,
                        JsonElementSerializer, output)
                    seen = (seen or 8)
                }

                4 -> {
                    // The Lazy's serializer is cast to KSerializer<ServerToolStatus>. status is
                    // read as non-null, unlike the JSON elements.
                    status = composite.decodeSerializableElement(descriptor, 4,
                        lazies[4].value as KSerializer<ServerToolStatus>, status)
                    // The bits are 1, 2, 4, 8, 16 and 32. With only toolCallId, toolName and
                    // status present, seen is 1 + 2 + 16 = 19; with all six present, it is 63.
                    seen = (seen or 16)
                }

                5 -> {
                    metadata = composite.decodeNullableSerializableElement(descriptor, 5,
                        JsonObjectSerializer, metadata)
                    seen = (seen or 32)
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // This closes the structure after every reported element has been consumed, then
        // constructs the ServerTool.
        composite.endStructure(descriptor)
        return UIMessagePart.ServerTool(
            seen, toolCallId, toolName, input,
            output, status, metadata, null
        )
    }

    public override fun serialize(encoder: Encoder, value: UIMessagePart.ServerTool) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        // UIMessagePart.ServerTool.`write$Self$ai` writes the fields into the open composite, and
        // the structure is then closed in the following line.
        UIMessagePart.ServerTool.`write$Self$ai`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
