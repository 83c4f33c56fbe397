/*
 * Converts OpenAI provider settings to and from any kotlinx.serialization format under the serial
 * name "openai", with the fields id, name, apiKey, baseUrl and models at indices 0 to 4. The
 * descriptor, completed in init, is shared by serialize and deserialize, so each branch index in
 * deserialize has to line up with the addElement order. Reading fills nullable locals and a mask
 * of present fields, and writing delegates to the class's writer.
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
public object MediaGenerationProviderSettingOpenAISerializer : GeneratedSerializer<MediaGenerationProviderSetting.OpenAI> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("openai", this, 5)

    init {
        (descriptor as PluginGeneratedSerialDescriptor).apply {
            // Each element is marked optional, so a missing key leaves its local null instead of
            // stopping the decode.
            addElement("id", true)
            addElement("name", true)
            addElement("apiKey", true)
            addElement("baseUrl", true)
            addElement("models", true)
        }
    }

    /**
     * These are listed in index order; the models entry is taken from the same lazily built array
     * that deserialize casts for index 4.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            Uuid.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            MediaGenerationProviderSetting.OpenAI.`$childSerializers`[4].value,
        )

    override fun deserialize(decoder: Decoder): MediaGenerationProviderSetting.OpenAI {
        // Each present field sets the bit for its index: id 1, name 2, apiKey 4, baseUrl 8, models
        // 16. Input with just id and models gives 1 or 16 = 17.
        var seen = 0
        var id: Uuid? = null
        var name: String? = null
        var apiKey: String? = null
        var baseUrl: String? = null
        var models: List<MediaGenerationModelProviderSetting.OpenAI>? = null
        val lazySerializers = MediaGenerationProviderSetting.OpenAI.`$childSerializers`
        decoder.beginStructure(descriptor).also { compositeDecoder ->
            var reading = true
            while (reading) {
                // Elements are processed in the order the input supplies them until DECODE_DONE,
                // and an unexpected index throws UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.Companion.DECODE_DONE -> reading = false
                    // The id goes through the Uuid serializer with the current value as the
                    // previous one; a repeated key replaces it.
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
                        baseUrl = compositeDecoder.decodeStringElement(descriptor, 3).also {
                            seen = seen or 8
                        }
                    // The lazy list serializer is cast to the OpenAI model-setting list type
                    // before decoding.
                    4 ->
                        models =
                            compositeDecoder.decodeSerializableElement(
                                descriptor,
                                4,
                                lazySerializers[4].value as DeserializationStrategy<List<MediaGenerationModelProviderSetting.OpenAI>>,
                                models,
                            ).also { seen = seen or 16 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }.endStructure(descriptor)
        // The mask and the five decoded values, any of which may be null, build the object; the
        // last argument is always null here.
        return MediaGenerationProviderSetting.OpenAI(
            seen,
            id,
            name,
            apiKey,
            baseUrl,
            models,
            null,
        )
    }

    /**
     * The fields are written by the class's write$Self$mediagen inside one structure, opened and
     * closed with the shared descriptor.
     */
    override fun serialize(encoder: Encoder, value: MediaGenerationProviderSetting.OpenAI) {
        encoder.beginStructure(descriptor).also {
            MediaGenerationProviderSetting.OpenAI.`write$Self$mediagen`(value, it, descriptor)
        }.endStructure(descriptor)
    }
}
