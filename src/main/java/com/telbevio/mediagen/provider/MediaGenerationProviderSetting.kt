/*
 * The settings of one media-generation provider: its id, name, API key, base URL and models. Each
 * provider is converted by its hand-written MediaGenerationProviderSetting*Serializer, so it holds
 * what that calls: the constructor that takes the presence mask, the `$childSerializers` table and
 * `write$Self$mediagen`. Every field is optional and falls back to its default. The base's
 * companion caches the sealed serializer that encodes any provider under its serial name.
 */
@file:OptIn(ExperimentalUuidApi::class, InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.telbevio.mediagen.provider

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * Both serializers are already built and wrapped by lazyOf, so every provider's table shares these
 * two instances and reading them does no work.
 */
private val uuidSerializer: Lazy<KSerializer<*>> = lazyOf(Uuid.serializer())
private val stringSerializer: Lazy<KSerializer<*>> = lazyOf(String.serializer())

/**
 * Builds a provider's table in descriptor order: the id serializer at index 0, the string
 * serializer at indices 1 through [strings], then the models list serializer last. With strings =
 * 3 that gives five slots (id, name, apiKey, baseUrl, models); with 4 it gives six, with
 * workspaceId at 3. The list serializer is built on first use, and under PUBLICATION two racing
 * threads may both build one, but only the first result is kept.
 */
private fun <T> childSerializers(models: KSerializer<T>, strings: Int): Array<Lazy<KSerializer<*>>> =
    arrayOf(uuidSerializer, *Array(strings) { stringSerializer },
        lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(models) })

/** Runs [block], which writes element [index], when it differs from its default or the format asks. */
private inline fun CompositeEncoder.writeElement(
    serialDesc: SerialDescriptor, index: Int, isDefault: Boolean, block: () -> Unit,
) {
    // A non-default value is always written; a default one only when the format asks, as Json does
    // with encodeDefaults = true. For example, OpenRouter(id) under plain Json writes just the id.
    if (!isDefault || shouldEncodeElementDefault(serialDesc, index)) block()
}

/**
 * Writes the fields that every provider shares, each through [writeElement]. [extra] writes the
 * fields between apiKey and baseUrl.
 */
private fun writeSetting(
    self: MediaGenerationProviderSetting, output: CompositeEncoder, serialDesc: SerialDescriptor,
    defaults: MediaGenerationProviderSetting, table: Array<Lazy<KSerializer<*>>>, extra: Int = 0,
    writeExtra: () -> Unit = {},
) = with(output) {
    // The default id is a new random one, so a set id never equals it and is always written.
    writeElement(serialDesc, 0, false) { encodeSerializableElement(serialDesc, 0, Uuid.serializer(), self.id) }
    // Name, apiKey and baseUrl count as default when they equal the value held by the subclass's
    // DEFAULTS instance, which its companion passes in.
    writeElement(serialDesc, 1, self.name == defaults.name) { encodeStringElement(serialDesc, 1, self.name) }
    writeElement(serialDesc, 2, self.apiKey == defaults.apiKey) { encodeStringElement(serialDesc, 2, self.apiKey) }
    // Runs between apiKey and baseUrl so that elements are written in the same order as their
    // descriptor indices.
    writeExtra()
    // The subclasses that pass no extra fields write baseUrl at 3 and models at 4; Aliyun passes
    // extra = 1, which moves them to 4 and 5.
    writeElement(serialDesc, 3 + extra, self.baseUrl == defaults.baseUrl) {
        encodeStringElement(serialDesc, 3 + extra, self.baseUrl)
    }
    // An empty list stands for the default, since every subclass defaults models to emptyList().
    // The table's last slot is table[4 + extra]: index 4 in a five-slot table and index 5 in
    // Aliyun's six-slot table.
    writeElement(serialDesc, 4 + extra, self.models.isEmpty()) {
        encodeSerializableElement(serialDesc, 4 + extra,
            table[4 + extra].value as KSerializer<List<MediaGenerationModelProviderSetting>>, self.models)
    }
}

/**
 * Each subclass's fields line up with its serializer's descriptor: id, name, apiKey, any extra
 * fields, baseUrl, models.
 */
sealed class MediaGenerationProviderSetting {
    abstract val id: Uuid
    abstract val name: String
    abstract val apiKey: String
    abstract val baseUrl: String
    abstract val models: List<MediaGenerationModelProviderSetting>

    data class OpenAI(
        override val id: Uuid = Uuid.random(),
        override val name: String = "OpenAI",
        override val apiKey: String = "",
        override val baseUrl: String = "https://api.openai.com/v1",
        override val models: List<MediaGenerationModelProviderSetting.OpenAI> = emptyList(),
    ) : MediaGenerationProviderSetting() {
        // Bit i of seen is set when element i was present in the input. A clear bit takes the
        // default and a set bit takes the argument, and a set bit with a null argument throws at
        // the !!. For example, seen = 5 (bits 1 and 4) keeps the given id and apiKey and takes
        // name, baseUrl and models from DEFAULTS. An absent id becomes a new random one, so two
        // decodes of {} give different ids.
        constructor(
            seen: Int, id: Uuid?, name: String?, apiKey: String?, baseUrl: String?,
            models: List<MediaGenerationModelProviderSetting.OpenAI>?, marker: Any?,
        ) : this(
            if (seen and 1 == 0) Uuid.random() else id!!,
            if (seen and 2 == 0) DEFAULTS.name else name!!,
            if (seen and 4 == 0) DEFAULTS.apiKey else apiKey!!,
            if (seen and 8 == 0) DEFAULTS.baseUrl else baseUrl!!,
            if (seen and 16 == 0) DEFAULTS.models else models!!,
        )

        companion object {
            // Holds the default field values that the mask constructor falls back on and that
            // writeSetting compares against; its random id is never read.
            private val DEFAULTS = OpenAI()
            // The three string slots hold name, apiKey and baseUrl.
            val `$childSerializers` = childSerializers(MediaGenerationModelProviderSetting.OpenAI.serializer(), 3)

            // @JvmStatic also puts the method on the class itself as a static method, so it can be
            // called without going through the companion instance.
            @JvmStatic
            fun `write$Self$mediagen`(self: OpenAI, output: CompositeEncoder, serialDesc: SerialDescriptor) =
                writeSetting(self, output, serialDesc, DEFAULTS, `$childSerializers`)
        }
    }

    data class Aliyun(
        override val id: Uuid = Uuid.random(),
        override val name: String = "Aliyun",
        override val apiKey: String = "",
        val workspaceId: String = "",
        override val baseUrl: String = "https://dashscope.aliyuncs.com/api/v1",
        override val models: List<MediaGenerationModelProviderSetting.Aliyun> = emptyList(),
    ) : MediaGenerationProviderSetting() {
        /**
         * This mask has six bits because workspaceId takes bit 8, which moves baseUrl to 16 and
         * models to 32. The bit positions must match the descriptor indices that writeSetting
         * uses.
         */
        constructor(
            seen: Int, id: Uuid?, name: String?, apiKey: String?, workspaceId: String?, baseUrl: String?,
            models: List<MediaGenerationModelProviderSetting.Aliyun>?, marker: Any?,
        ) : this(
            if (seen and 1 == 0) Uuid.random() else id!!,
            if (seen and 2 == 0) DEFAULTS.name else name!!,
            if (seen and 4 == 0) DEFAULTS.apiKey else apiKey!!,
            if (seen and 8 == 0) DEFAULTS.workspaceId else workspaceId!!,
            if (seen and 16 == 0) DEFAULTS.baseUrl else baseUrl!!,
            if (seen and 32 == 0) DEFAULTS.models else models!!,
        )

        companion object {
            private val DEFAULTS = Aliyun()
            // The four string slots hold name, apiKey, workspaceId and baseUrl, so the models list
            // ends up at index 5.
            val `$childSerializers` = childSerializers(MediaGenerationModelProviderSetting.Aliyun.serializer(), 4)

            @JvmStatic
            fun `write$Self$mediagen`(self: Aliyun, output: CompositeEncoder, serialDesc: SerialDescriptor) =
                writeSetting(self, output, serialDesc, DEFAULTS, `$childSerializers`, extra = 1) {
                    // Index 3 is the slot that extra = 1 leaves free between apiKey at 2 and
                    // baseUrl at 4. It is skipped when empty, as its default is, unless the format
                    // encodes defaults.
                    output.writeElement(serialDesc, 3, self.workspaceId == DEFAULTS.workspaceId) {
                        output.encodeStringElement(serialDesc, 3, self.workspaceId)
                    }
                }
        }
    }

    /**
     * Has the same five-element layout and bit mask as OpenAI and differs only in its default name
     * and base URL.
     */
    data class MiniMax(
        override val id: Uuid = Uuid.random(),
        override val name: String = "MiniMax",
        override val apiKey: String = "",
        override val baseUrl: String = "https://api.minimax.io/v1",
        override val models: List<MediaGenerationModelProviderSetting.MiniMax> = emptyList(),
    ) : MediaGenerationProviderSetting() {
        constructor(
            seen: Int, id: Uuid?, name: String?, apiKey: String?, baseUrl: String?,
            models: List<MediaGenerationModelProviderSetting.MiniMax>?, marker: Any?,
        ) : this(
            if (seen and 1 == 0) Uuid.random() else id!!,
            if (seen and 2 == 0) DEFAULTS.name else name!!,
            if (seen and 4 == 0) DEFAULTS.apiKey else apiKey!!,
            if (seen and 8 == 0) DEFAULTS.baseUrl else baseUrl!!,
            if (seen and 16 == 0) DEFAULTS.models else models!!,
        )

        companion object {
            private val DEFAULTS = MiniMax()
            val `$childSerializers` = childSerializers(MediaGenerationModelProviderSetting.MiniMax.serializer(), 3)

            @JvmStatic
            fun `write$Self$mediagen`(self: MiniMax, output: CompositeEncoder, serialDesc: SerialDescriptor) =
                writeSetting(self, output, serialDesc, DEFAULTS, `$childSerializers`)
        }
    }

    /**
     * Has the same five-element layout and bit mask as OpenAI, and it is the case used by the test
     * that checks which default fields are left out.
     */
    data class OpenRouter(
        override val id: Uuid = Uuid.random(),
        override val name: String = "OpenRouter",
        override val apiKey: String = "",
        override val baseUrl: String = "https://openrouter.ai/api/v1",
        override val models: List<MediaGenerationModelProviderSetting.OpenRouter> = emptyList(),
    ) : MediaGenerationProviderSetting() {
        constructor(
            seen: Int, id: Uuid?, name: String?, apiKey: String?, baseUrl: String?,
            models: List<MediaGenerationModelProviderSetting.OpenRouter>?, marker: Any?,
        ) : this(
            if (seen and 1 == 0) Uuid.random() else id!!,
            if (seen and 2 == 0) DEFAULTS.name else name!!,
            if (seen and 4 == 0) DEFAULTS.apiKey else apiKey!!,
            if (seen and 8 == 0) DEFAULTS.baseUrl else baseUrl!!,
            if (seen and 16 == 0) DEFAULTS.models else models!!,
        )

        companion object {
            private val DEFAULTS = OpenRouter()
            val `$childSerializers` = childSerializers(MediaGenerationModelProviderSetting.OpenRouter.serializer(), 3)

            @JvmStatic
            fun `write$Self$mediagen`(self: OpenRouter, output: CompositeEncoder, serialDesc: SerialDescriptor) =
                writeSetting(self, output, serialDesc, DEFAULTS, `$childSerializers`)
        }
    }

    companion object {
        /**
         * The sealed serializer is built once, on first access, and then reused. It is exposed as
         * KSerializer<Any?> so that callers can cast it to the type they need.
         */
        val `$cachedSerializer$delegate`: Lazy<KSerializer<Any?>> = lazy(LazyThreadSafetyMode.PUBLICATION) {
            // The subclass array and the serializer array are matched by position, so reordering
            // one without the other would pair a class with the wrong serializer. The subclass
            // serializers supply the serial names written under the type key, such as openai.
            SealedClassSerializer(
                "com.telbevio.mediagen.provider.MediaGenerationProviderSetting",
                MediaGenerationProviderSetting::class,
                arrayOf(OpenAI::class, Aliyun::class, MiniMax::class, OpenRouter::class),
                arrayOf(
                    MediaGenerationProviderSettingOpenAICompanion.serializer(),
                    MediaGenerationProviderSettingAliyunCompanion.serializer(),
                    MediaGenerationProviderSettingMiniMaxCompanion.serializer(),
                    MediaGenerationProviderSettingOpenRouterCompanion.serializer(),
                ),
            ) as KSerializer<Any?>
        }
    }
}
