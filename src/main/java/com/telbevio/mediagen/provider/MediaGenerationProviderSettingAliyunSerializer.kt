/*
 * Converts Aliyun provider settings to and from any kotlinx.serialization format under the serial
 * name "aliyun", with six fields in fixed index order: id, name, apiKey, workspaceId, baseUrl and
 * models. One descriptor, filled in the init block, serves both directions, so the indices handled
 * in deserialize must follow the order of the addElement calls. Decoding gathers fields into
 * nullable locals plus a presence mask, and encoding defers to the class's own writer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.telbevio.mediagen.provider

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalUuidApi::class, InternalSerializationApi::class)
public object MediaGenerationProviderSettingAliyunSerializer : GeneratedSerializer<MediaGenerationProviderSetting.Aliyun> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("aliyun", this, 6)

    init {
        (descriptor as PluginGeneratedSerialDescriptor).apply {
            // The true flag makes each element optional, so input missing any of these keys still
            // decodes rather than failing.
            addElement("id", true)
            addElement("name", true)
            addElement("apiKey", true)
            addElement("workspaceId", true)
            addElement("baseUrl", true)
            addElement("models", true)
        }
    }

    /**
     * These are the serializers in element index order; the models entry comes from the class's
     * lazily built array, the same one deserialize reads.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            Uuid.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            MediaGenerationProviderSetting.Aliyun.`$childSerializers`[5].value,
        )

    override fun deserialize(decoder: Decoder): MediaGenerationProviderSetting.Aliyun {
        // There is one bit per element index: id 1, name 2, apiKey 4, workspaceId 8, baseUrl 16,
        // models 32. Input holding only name and models leaves it at 2 or 32 = 34, with the other
        // locals still null.
        var seen = 0
        var id: Uuid? = null
        var name: String? = null
        var apiKey: String? = null
        var workspaceId: String? = null
        var baseUrl: String? = null
        var models: List<MediaGenerationModelProviderSetting.Aliyun>? = null
        val lazySerializers = MediaGenerationProviderSetting.Aliyun.`$childSerializers`
        decoder.beginStructure(descriptor).also { compositeDecoder ->
            var reading = true
            while (reading) {
                // Indices arrive in input order, not declaration order, until DECODE_DONE; an
                // index beyond 5 throws UnknownFieldException. A repeated key overwrites the
                // earlier value, and its bit simply stays set.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.Companion.DECODE_DONE -> reading = false
                    0 ->
                        id =
                            compositeDecoder.decodeSerializableElement(
                                descriptor,
                                0,
                                Uuid.serializer(),
                                id,
                            ).also {
                                seen = seen or 1
                            }
                    1 ->
                        name = compositeDecoder.decodeStringElement(descriptor, 1).also {
                            seen = seen or 2
                        }
                    2 ->
                        apiKey = compositeDecoder.decodeStringElement(descriptor, 2).also {
                            seen = seen or 4
                        }
                    3 ->
                        workspaceId = compositeDecoder.decodeStringElement(descriptor, 3).also {
                            seen = seen or 8
                        }
                    4 ->
                        baseUrl = compositeDecoder.decodeStringElement(descriptor, 4).also {
                            seen = seen or 16
                        }
                    // The lazy list serializer is cast to the Aliyun model-setting list type, and
                    // the current list is passed in as the previous value.
                    5 ->
                        models =
                            compositeDecoder.decodeSerializableElement(
                                descriptor,
                                5,
                                lazySerializers[5].value as DeserializationStrategy<List<MediaGenerationModelProviderSetting.Aliyun>>,
                                models,
                            ).also { seen = seen or 32 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }.endStructure(descriptor)
        // The mask goes in first, ahead of the six possibly null values; the last argument is
        // always null here.
        return MediaGenerationProviderSetting.Aliyun(
            seen,
            id,
            name,
            apiKey,
            workspaceId,
            baseUrl,
            models,
            null,
        )
    }

    /**
     * The shared descriptor opens the structure, the class's write$Self$mediagen emits the fields
     * into it, and endStructure must come after that to close it.
     */
    override fun serialize(encoder: Encoder, value: MediaGenerationProviderSetting.Aliyun) {
        encoder.beginStructure(descriptor).also {
            MediaGenerationProviderSetting.Aliyun.`write$Self$mediagen`(value, it, descriptor)
        }.endStructure(descriptor)
    }
}
