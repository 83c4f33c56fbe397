/*
 * Converts MiniMax provider settings to and from any kotlinx.serialization format under the serial
 * name "minimax", with five fields in fixed order: id, name, apiKey, baseUrl and models. The
 * descriptor built in init is used for reading and writing alike, so the element indices in
 * deserialize depend on the order of the addElement calls. Decoding collects values and a presence
 * mask before building the object once, and encoding hands the object to the class's own writer.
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
public object MediaGenerationProviderSettingMiniMaxSerializer : GeneratedSerializer<MediaGenerationProviderSetting.MiniMax> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("minimax", this, 5)

    init {
        (descriptor as PluginGeneratedSerialDescriptor).apply {
            // Every element is registered as optional, so any subset of these keys, including
            // none, is accepted on input.
            addElement("id", true)
            addElement("name", true)
            addElement("apiKey", true)
            addElement("baseUrl", true)
            addElement("models", true)
        }
    }

    /**
     * The order must match the descriptor; index 4, the models list, reuses the serializer held
     * lazily by the class.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            Uuid.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            MediaGenerationProviderSetting.MiniMax.`$childSerializers`[4].value,
        )

    override fun deserialize(decoder: Decoder): MediaGenerationProviderSetting.MiniMax {
        // Bits follow element indices: id 1, name 2, apiKey 4, baseUrl 8, models 16. If only
        // apiKey and baseUrl appear, it ends as 4 or 8 = 12.
        var seen = 0
        var id: Uuid? = null
        var name: String? = null
        var apiKey: String? = null
        var baseUrl: String? = null
        var models: List<MediaGenerationModelProviderSetting.MiniMax>? = null
        val lazySerializers = MediaGenerationProviderSetting.MiniMax.`$childSerializers`
        decoder.beginStructure(descriptor).also { compositeDecoder ->
            var reading = true
            while (reading) {
                // The loop reads whatever index the input yields next until DECODE_DONE, and any
                // index above 4 throws UnknownFieldException. When a key appears twice, the later
                // value replaces the earlier one.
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
                    // Models is decoded through the class's lazy list serializer, cast to the
                    // MiniMax model-setting list, with the current list passed as the previous
                    // value.
                    4 ->
                        models =
                            compositeDecoder.decodeSerializableElement(
                                descriptor,
                                4,
                                lazySerializers[4].value as DeserializationStrategy<List<MediaGenerationModelProviderSetting.MiniMax>>,
                                models,
                            ).also { seen = seen or 16 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }.endStructure(descriptor)
        // The presence mask is passed first, followed by the five decoded values, any of which may
        // be null; the final argument is always null here.
        return MediaGenerationProviderSetting.MiniMax(
            seen,
            id,
            name,
            apiKey,
            baseUrl,
            models,
            null,
        )
    }

    override fun serialize(
        encoder: Encoder,
        value: MediaGenerationProviderSetting.MiniMax,
    ) {
        // The class's write$Self$mediagen writes the fields between beginStructure and
        // endStructure, and both calls use the same descriptor.
        encoder.beginStructure(descriptor).also {
            MediaGenerationProviderSetting.MiniMax.`write$Self$mediagen`(value, it, descriptor)
        }.endStructure(descriptor)
    }
}
