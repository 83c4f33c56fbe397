/*
 * The parts of a chat message that the hand-written UIMessagePart*Serializer objects convert. Each
 * part holds what its serializer calls: the constructor that takes the presence mask, the
 * `$childSerializers` table where one is read and `write$Self$ai`. The base's companion caches the
 * sealed serializer that encodes any part under its serial name.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.telbevio.ai.ui

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.InstantSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonElementSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer

sealed class UIMessagePart {
    data class Audio(val url: String, val metadata: JsonObject? = null) : UIMessagePart() {
        /**
         * Bit 1 is url and bit 2 metadata; a mask of 1 decodes to an Audio with null metadata.
         */
        constructor(seen: Int, url: String?, metadata: JsonObject?, marker: Any?) : this(
            requireSeen(seen, 1, UIMessagePartAudioSerializer.descriptor, url),
            if (seen and 2 == 0) null else metadata,
        )

        companion object {
            @JvmStatic
            fun `write$Self$ai`(self: Audio, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.url)
                // Metadata goes through encodeUnlessNull, so a null one may be absent from the
                // output, and the mask constructor then reads it back as null.
                output.encodeUnlessNull(serialDesc, 1, JsonObjectSerializer, self.metadata)
            }
        }
    }

    data class Document(
        val url: String,
        val fileName: String,
        val mime: String = DEFAULT_MIME,
        val metadata: JsonObject? = null,
    ) : UIMessagePart() {
        /**
         * Mask 3 requires url and fileName, checked before fileName!! runs; bit 4 marks mime and
         * bit 8 metadata, so with seen 3 mime becomes DEFAULT_MIME and metadata null.
         */
        constructor(
            seen: Int, url: String?, fileName: String?, mime: String?, metadata: JsonObject?,
            marker: Any?,
        ) : this(
            requireSeen(seen, 3, UIMessagePartDocumentSerializer.descriptor, url),
            fileName!!,
            if (seen and 4 == 0) DEFAULT_MIME else mime!!,
            if (seen and 8 == 0) null else metadata,
        )

        companion object {
            // The primary default, the mask constructor and the write check all read this
            // constant, so a change here moves all three, and stored JSON that left mime out then
            // decodes to the new value.
            const val DEFAULT_MIME = "application/octet-stream"

            @JvmStatic
            fun `write$Self$ai`(self: Document, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.url)
                output.encodeStringElement(serialDesc, 1, self.fileName)
                // A mime equal to DEFAULT_MIME is dropped by formats that skip defaults; a value
                // such as "application/pdf" differs and is written.
                if (output.shouldWrite(serialDesc, 2, self.mime == DEFAULT_MIME)) {
                    output.encodeStringElement(serialDesc, 2, self.mime)
                }
                output.encodeUnlessNull(serialDesc, 3, JsonObjectSerializer, self.metadata)
            }
        }
    }

    data class Image(val url: String, val metadata: JsonObject? = null) : UIMessagePart() {
        /**
         * Same layout as Audio: bit 1 is url, bit 2 metadata.
         */
        constructor(seen: Int, url: String?, metadata: JsonObject?, marker: Any?) : this(
            requireSeen(seen, 1, UIMessagePartImageSerializer.descriptor, url),
            if (seen and 2 == 0) null else metadata,
        )

        companion object {
            @JvmStatic
            fun `write$Self$ai`(self: Image, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.url)
                output.encodeUnlessNull(serialDesc, 1, JsonObjectSerializer, self.metadata)
            }
        }
    }

    data class Reasoning(
        val reasoning: String,
        val createdAt: Instant = Clock.System.now(),
        val finishedAt: Instant? = null,
        val metadata: JsonObject? = null,
        val reasoningType: ReasoningType = ReasoningType.TEXT,
    ) : UIMessagePart() {
        /**
         * Bits: 1 reasoning, 2 createdAt, 4 finishedAt, 8 metadata, 16 reasoningType; JSON lacking
         * createdAt gets the moment of decoding as its time, and only reasoning is required.
         */
        constructor(
            seen: Int, reasoning: String?, createdAt: Instant?, finishedAt: Instant?, metadata: JsonObject?,
            reasoningType: ReasoningType?, marker: Any?,
        ) : this(
            requireSeen(seen, 1, UIMessagePartReasoningSerializer.descriptor, reasoning),
            if (seen and 2 == 0) Clock.System.now() else createdAt!!,
            if (seen and 4 == 0) null else finishedAt,
            if (seen and 8 == 0) null else metadata,
            if (seen and 16 == 0) ReasoningType.TEXT else reasoningType!!,
        )

        companion object {
            // Entry 1 is the non-null InstantSerializer for createdAt and entry 2 its nullable
            // form for finishedAt, matching which of the two may be null.
            val `$childSerializers`: Array<Lazy<KSerializer<*>>> = arrayOf(
                stringSerializer, lazyOf(InstantSerializer), lazyOf(InstantSerializer.nullable),
                nullableJsonObjectSerializer, reasoningTypeSerializer,
            )

            @JvmStatic
            @Suppress("UNCHECKED_CAST")
            fun `write$Self$ai`(self: Reasoning, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.reasoning)
                // The default is the moment of construction, so createdAt is written every time.
                output.encodeSerializableElement(serialDesc, 1, InstantSerializer, self.createdAt)
                // A null finishedAt counts as the default and may be left out; the mask
                // constructor then restores null.
                output.encodeUnlessNull(serialDesc, 2, InstantSerializer, self.finishedAt)
                output.encodeUnlessNull(serialDesc, 3, JsonObjectSerializer, self.metadata)
                // TEXT is the default; when it is skipped, bit 16 stays clear on decoding and TEXT
                // comes back.
                if (output.shouldWrite(serialDesc, 4, self.reasoningType == ReasoningType.TEXT)) {
                    output.encodeSerializableElement(serialDesc, 4,
                        `$childSerializers`[4].value as KSerializer<ReasoningType>, self.reasoningType)
                }
            }
        }
    }

    data class ServerTool(
        val toolCallId: String,
        val toolName: String,
        val input: JsonElement? = null,
        val output: JsonElement? = null,
        val status: ServerToolStatus,
        val metadata: JsonObject? = null,
    ) : UIMessagePart() {
        /**
         * Required 19 is 16 + 2 + 1, which is toolCallId, toolName and status; input is bit 4,
         * output 8, metadata 32, so a mask of 19 leaves all three null, and a missing toolName or
         * status throws in requireSeen before either !! runs.
         */
        constructor(
            seen: Int, toolCallId: String?, toolName: String?, input: JsonElement?, output: JsonElement?,
            status: ServerToolStatus?, metadata: JsonObject?, marker: Any?,
        ) : this(
            requireSeen(seen, 19, UIMessagePartServerToolSerializer.descriptor, toolCallId),
            toolName!!,
            if (seen and 4 == 0) null else input,
            if (seen and 8 == 0) null else output,
            status!!,
            if (seen and 32 == 0) null else metadata,
        )

        companion object {
            val `$childSerializers`: Array<Lazy<KSerializer<*>>> = arrayOf(
                stringSerializer, stringSerializer, nullableJsonElementSerializer, nullableJsonElementSerializer,
                serverToolStatusSerializer, nullableJsonObjectSerializer,
            )

            @JvmStatic
            @Suppress("UNCHECKED_CAST")
            fun `write$Self$ai`(self: ServerTool, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                // The two ids have no default and are written every time as plain strings.
                output.encodeStringElement(serialDesc, 0, self.toolCallId)
                output.encodeStringElement(serialDesc, 1, self.toolName)
                // A JsonNull input or output is a non-null element and is written even where a
                // Kotlin null would be dropped.
                output.encodeUnlessNull(serialDesc, 2, JsonElementSerializer, self.input)
                output.encodeUnlessNull(serialDesc, 3, JsonElementSerializer, self.output)
                // status has no default and is written every time, through entry 4 of the table.
                output.encodeSerializableElement(serialDesc, 4,
                    `$childSerializers`[4].value as KSerializer<ServerToolStatus>, self.status)
                output.encodeUnlessNull(serialDesc, 5, JsonObjectSerializer, self.metadata)
            }
        }
    }

    /**
     * The companion holds one delegate for the whole hierarchy, built on first use.
     */
    companion object {
        /**
         * The lazy builds the sealed serializer once and shares it; PUBLICATION lets racing
         * threads each build one, keeping the first.
         */
        val `$cachedSerializer$delegate`: Lazy<KSerializer<Any?>> = lazy(LazyThreadSafetyMode.PUBLICATION) {
            // The class array and the serializer array pair up by position, so both must keep the
            // same order and a new part needs an entry in each; the string is the base's serial
            // name.
            @Suppress("UNCHECKED_CAST")
            SealedClassSerializer(
                "com.telbevio.ai.ui.UIMessagePart",
                UIMessagePart::class,
                arrayOf(Audio::class, Document::class, Image::class, Reasoning::class, ServerTool::class),
                arrayOf(
                    UIMessagePartAudioCompanion().serializer(),
                    UIMessagePartDocumentCompanion().serializer(),
                    UIMessagePartImageCompanion().serializer(),
                    UIMessagePartReasoningCompanion().serializer(),
                    UIMessagePartServerToolCompanion().serializer(),
                ),
            ) as KSerializer<Any?>
        }
    }
}
