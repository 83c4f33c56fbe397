/*
 * Converts OpenRouter provider settings to and from any kotlinx.serialization format under the
 * serial name "openrouter", covering id, name, apiKey, baseUrl and models at indices 0 to 4. A
 * single descriptor set up in init is used by both directions, so the indices matched in
 * deserialize rely on the addElement order. Decoding stores each field as it arrives and marks it
 * in a bit mask, then builds the object once; encoding passes the object to the class's writer.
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
public object MediaGenerationProviderSettingOpenRouterSerializer : GeneratedSerializer<MediaGenerationProviderSetting.OpenRouter> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("openrouter", this, 5)

    init {
        (descriptor as PluginGeneratedSerialDescriptor).apply {
            // The true flag lets every one of these keys be absent from the input without an
            // error.
            addElement("id", true)
            addElement("name", true)
            addElement("apiKey", true)
            addElement("baseUrl", true)
            addElement("models", true)
        }
    }

    /**
     * Element serializers are given in descriptor order; the models slot reads the class's lazily
     * built list serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            Uuid.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            MediaGenerationProviderSetting.OpenRouter.`$childSerializers`[4].value,
        )

    override fun deserialize(decoder: Decoder): MediaGenerationProviderSetting.OpenRouter {
        // A bit per index records which fields were read: id 1, name 2, apiKey 4, baseUrl 8,
        // models 16. Input carrying name and apiKey only yields 2 or 4 = 6.
        var seen = 0
        var id: Uuid? = null
        var name: String? = null
        var apiKey: String? = null
        var baseUrl: String? = null
        var models: List<MediaGenerationModelProviderSetting.OpenRouter>? = null
        val lazySerializers = MediaGenerationProviderSetting.OpenRouter.`$childSerializers`
        decoder.beginStructure(descriptor).also { compositeDecoder ->
            var reading = true
            while (reading) {
                // Indices come in input order until DECODE_DONE ends the loop, and one past 4
                // throws UnknownFieldException. Reading a key again overwrites its value, while
                // its bit is already set.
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
                        baseUrl = compositeDecoder.decodeStringElement(descriptor, 3).also {
                            seen = seen or 8
                        }
                    // The models list is decoded with the lazy serializer cast to the OpenRouter
                    // model-setting list, and the current list is passed as the previous value.
                    4 ->
                        models =
                            compositeDecoder.decodeSerializableElement(
                                descriptor,
                                4,
                                lazySerializers[4].value as DeserializationStrategy<List<MediaGenerationModelProviderSetting.OpenRouter>>,
                                models,
                            ).also { seen = seen or 16 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }.endStructure(descriptor)
        // The constructor receives the mask first and then the five possibly null values; the last
        // argument is always null here.
        return MediaGenerationProviderSetting.OpenRouter(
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
     * Opens a structure with the shared descriptor, lets the class's write$Self$mediagen emit the
     * fields, and closes the structure afterwards.
     */
    override fun serialize(
        encoder: Encoder,
        value: MediaGenerationProviderSetting.OpenRouter,
    ) {
        encoder.beginStructure(descriptor).also {
            MediaGenerationProviderSetting.OpenRouter.`write$Self$mediagen`(value, it, descriptor)
        }.endStructure(descriptor)
    }
}
