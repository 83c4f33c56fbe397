/*
 * The chunks of a streamed model answer that carry reasoning and server-side tool calls. Each
 * class is serialized by its hand-written serializer (ReasoningStartSerializer and its
 * neighbours), so it holds what those call: the constructor that takes the presence mask, the
 * `$childSerializers` table and `write$Self$ai`.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.telbevio.ai.ui

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonElementSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer

/**
 * Throws MissingFieldException naming every required element that the mask lacks, and otherwise
 * gives back the first required value.
 */
internal fun <T> requireSeen(seen: Int, required: Int, descriptor: SerialDescriptor, value: T?): T {
    // Bit i of seen marks element i as read: with required 3 and seen 5, seen and 3 is 1, so
    // element 1 is missing and the thrown exception names it.
    if (seen and required != required) throwMissingFieldException(seen, required, descriptor)
    // Only the mask is checked; the value is handed on as the caller passed it.
    @Suppress("UNCHECKED_CAST")
    return value as T
}

/** True when element [index] must be written: it differs from its default, or the format asks. */
internal fun CompositeEncoder.shouldWrite(descriptor: SerialDescriptor, index: Int, isDefault: Boolean) =
    !isDefault || shouldEncodeElementDefault(descriptor, index)

/** Writes a nullable element whose default is null, as [shouldWrite] decides. */
internal fun <T : Any> CompositeEncoder.encodeUnlessNull(
    descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T?,
) {
    // A null counts as the default, so a format that skips defaults drops a null element while a
    // non-null one is written every time; the nullable call also carries a null through when the
    // format asks for defaults.
    if (shouldWrite(descriptor, index, value == null)) encodeNullableSerializableElement(descriptor, index, serializer, value)
}

/**
 * PUBLICATION may let racing threads each build the enum serializer, but only the first result is
 * kept and returned to all of them.
 */
internal val reasoningTypeSerializer: Lazy<KSerializer<*>> =
    lazy(LazyThreadSafetyMode.PUBLICATION) { ReasoningType.serializer() }
internal val serverToolStatusSerializer: Lazy<KSerializer<*>> =
    lazy(LazyThreadSafetyMode.PUBLICATION) { ServerToolStatus.serializer() }
/**
 * These serializers already exist, so lazyOf wraps them with nothing deferred, giving them the
 * Lazy type that the $childSerializers tables hold.
 */
internal val stringSerializer: Lazy<KSerializer<*>> = lazyOf(StringSerializer)
internal val nullableJsonObjectSerializer: Lazy<KSerializer<*>> = lazyOf(JsonObjectSerializer.nullable)
/**
 * The nullable wrappers let the table entries for elements that default to null describe and
 * accept null.
 */
internal val nullableJsonElementSerializer: Lazy<KSerializer<*>> = lazyOf(JsonElementSerializer.nullable)

sealed class StreamChunk {
    data class ReasoningStart(
        val id: String,
        val metadata: JsonObject? = null,
        val reasoningType: ReasoningType = ReasoningType.TEXT,
    ) : StreamChunk() {
        /**
         * Bit 1 is id, 2 metadata and 4 reasoningType; an element whose bit is clear takes its
         * declared default, so a mask of 1 gives null metadata and TEXT.
         */
        constructor(
            seen: Int, id: String?, metadata: JsonObject?, reasoningType: ReasoningType?,
            marker: Any?,
        ) : this(
            requireSeen(seen, 1, ReasoningStartSerializer.descriptor, id),
            if (seen and 2 == 0) null else metadata,
            if (seen and 4 == 0) ReasoningType.TEXT else reasoningType!!,
        )

        companion object {
            // Entry i serves element i; write$Self$ai reads entry 2 for reasoningType, so
            // reordering the elements means reordering this table too.
            val `$childSerializers`: Array<Lazy<KSerializer<*>>> =
                arrayOf(stringSerializer, nullableJsonObjectSerializer, reasoningTypeSerializer)

            // @JvmStatic also puts a static write$Self$ai on ReasoningStart itself, so it can be
            // called without going through the companion instance.
            @JvmStatic
            @Suppress("UNCHECKED_CAST")
            fun `write$Self$ai`(self: ReasoningStart, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.id)
                output.encodeUnlessNull(serialDesc, 1, JsonObjectSerializer, self.metadata)
                // TEXT counts as the default: a format that skips defaults leaves it out, and on
                // decoding the clear bit 4 brings TEXT back.
                if (output.shouldWrite(serialDesc, 2, self.reasoningType == ReasoningType.TEXT)) {
                    output.encodeSerializableElement(serialDesc, 2,
                        `$childSerializers`[2].value as KSerializer<ReasoningType>, self.reasoningType)
                }
            }
        }
    }

    data class ReasoningDelta(
        val id: String,
        val text: String,
        val metadata: JsonObject? = null,
        val reasoningType: ReasoningType = ReasoningType.TEXT,
    ) : StreamChunk() {
        /**
         * Arguments run left to right, so requireSeen with mask 3 (id and text) throws
         * MissingFieldException for a missing text before text!! is reached; metadata moves to bit
         * 4 and reasoningType to bit 8.
         */
        constructor(
            seen: Int, id: String?, text: String?, metadata: JsonObject?, reasoningType: ReasoningType?,
            marker: Any?,
        ) : this(
            requireSeen(seen, 3, ReasoningDeltaSerializer.descriptor, id),
            text!!,
            if (seen and 4 == 0) null else metadata,
            if (seen and 8 == 0) ReasoningType.TEXT else reasoningType!!,
        )

        companion object {
            val `$childSerializers`: Array<Lazy<KSerializer<*>>> =
                arrayOf(stringSerializer, stringSerializer, nullableJsonObjectSerializer, reasoningTypeSerializer)

            @JvmStatic
            @Suppress("UNCHECKED_CAST")
            fun `write$Self$ai`(self: ReasoningDelta, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.id)
                output.encodeStringElement(serialDesc, 1, self.text)
                // Metadata is element 2 here, one later than in ReasoningStart, because text sits
                // at index 1.
                output.encodeUnlessNull(serialDesc, 2, JsonObjectSerializer, self.metadata)
                if (output.shouldWrite(serialDesc, 3, self.reasoningType == ReasoningType.TEXT)) {
                    output.encodeSerializableElement(serialDesc, 3,
                        `$childSerializers`[3].value as KSerializer<ReasoningType>, self.reasoningType)
                }
            }
        }
    }

    data class ReasoningEnd(
        val id: String,
        val metadata: JsonObject? = null,
    ) : StreamChunk() {
        /**
         * A mask of 1, with only id read, leaves metadata null.
         */
        constructor(seen: Int, id: String?, metadata: JsonObject?, marker: Any?) : this(
            requireSeen(seen, 1, ReasoningEndSerializer.descriptor, id),
            if (seen and 2 == 0) null else metadata,
        )

        companion object {
            @JvmStatic
            fun `write$Self$ai`(self: ReasoningEnd, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.id)
                output.encodeUnlessNull(serialDesc, 1, JsonObjectSerializer, self.metadata)
            }
        }
    }

    data class ServerToolInputDelta(
        val id: String,
        val inputDelta: String,
        val metadata: JsonObject? = null,
    ) : StreamChunk() {
        /**
         * Mask 3 requires id and inputDelta, and is checked before inputDelta!! runs; metadata is
         * bit 4 and stays null when that bit is clear.
         */
        constructor(
            seen: Int, id: String?, inputDelta: String?, metadata: JsonObject?,
            marker: Any?,
        ) : this(
            requireSeen(seen, 3, ServerToolInputDeltaSerializer.descriptor, id),
            inputDelta!!,
            if (seen and 4 == 0) null else metadata,
        )

        companion object {
            @JvmStatic
            fun `write$Self$ai`(self: ServerToolInputDelta, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.id)
                output.encodeStringElement(serialDesc, 1, self.inputDelta)
                output.encodeUnlessNull(serialDesc, 2, JsonObjectSerializer, self.metadata)
            }
        }
    }

    data class ServerToolEnd(
        val id: String,
        val input: JsonElement? = null,
        val output: JsonElement? = null,
        val status: ServerToolStatus,
        val metadata: JsonObject? = null,
    ) : StreamChunk() {
        /**
         * Required 9 is 0b1001, which is id at bit 1 and status at bit 8, the one element after
         * the defaulted ones that has no default; a mask of 9 decodes to null input, output and
         * metadata.
         */
        constructor(
            seen: Int, id: String?, input: JsonElement?, output: JsonElement?, status: ServerToolStatus?,
            metadata: JsonObject?, marker: Any?,
        ) : this(
            requireSeen(seen, 9, ServerToolEndSerializer.descriptor, id),
            if (seen and 2 == 0) null else input,
            if (seen and 4 == 0) null else output,
            status!!,
            if (seen and 16 == 0) null else metadata,
        )

        companion object {
            val `$childSerializers`: Array<Lazy<KSerializer<*>>> =
                arrayOf(stringSerializer, nullableJsonElementSerializer, nullableJsonElementSerializer,
                    serverToolStatusSerializer, nullableJsonObjectSerializer)

            @JvmStatic
            @Suppress("UNCHECKED_CAST")
            fun `write$Self$ai`(self: ServerToolEnd, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.id)
                // A JsonNull input is a non-null JsonElement, so it is written as a JSON null even
                // where a Kotlin null would be left out.
                output.encodeUnlessNull(serialDesc, 1, JsonElementSerializer, self.input)
                output.encodeUnlessNull(serialDesc, 2, JsonElementSerializer, self.output)
                // status has no default, so it is written every time, through entry 3 of the
                // table.
                output.encodeSerializableElement(serialDesc, 3,
                    `$childSerializers`[3].value as KSerializer<ServerToolStatus>, self.status)
                output.encodeUnlessNull(serialDesc, 4, JsonObjectSerializer, self.metadata)
            }
        }
    }
}
