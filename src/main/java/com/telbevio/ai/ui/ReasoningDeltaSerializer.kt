/*
 * Converts StreamChunk.ReasoningDelta values to and from any kotlinx.serialization format under
 * the serial name "reasoning_delta". The descriptor fixes four elements by index. Deserialize
 * reads them in whatever order the decoder reports and records each one in a bit mask. Serialize
 * hands the writing to the class's own write$Self$ai routine between beginStructure and
 * endStructure. The opt-in and suppressions let this object use the library's internal serializer
 * API and members of the class that are not otherwise visible.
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
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer

object ReasoningDeltaSerializer : GeneratedSerializer<StreamChunk.ReasoningDelta> {
  /**
   * The element order here is the index contract used by deserialize and childSerializers; id and
   * text are required, while metadata and reasoningType are optional.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("reasoning_delta", this, 4).also { 
      it.addElement("id", false)
      it.addElement("text", false)
      it.addElement("metadata", true)
      it.addElement("reasoningType", true) }

  override fun childSerializers(): Array<KSerializer<*>> {
    // The reasoningType serializer comes lazily from index 3 of the class's own table, and
    // deserialize reads the same entry, so both directions use one serializer.
    val lazySerializers = StreamChunk.ReasoningDelta.`$childSerializers`
    return arrayOf(StringSerializer, StringSerializer, JsonObjectSerializer.nullable,
        lazySerializers[3].value)
  }

  override fun deserialize(decoder: Decoder): StreamChunk.ReasoningDelta  {
    // bit mask of the elements read from the input
    var seen = 0
    var id: String? = null
    var text: String? = null
    var metadata: JsonObject? = null
    var reasoningType: ReasoningType? = null
    val dec = decoder.beginStructure(descriptor)
    val lazySerializers = StreamChunk.ReasoningDelta.`$childSerializers`
    var decoding = true
    while (decoding) {
      when (val i = dec.decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> decoding = false
          0 -> {
            id = dec.decodeStringElement(descriptor, 0)
            // Bits follow the element index: id sets 1, text 2, metadata 4 and reasoningType 8, so
            // input with only id and text leaves seen at 3.
            seen = seen or 1
          }
          1 -> {
            text = dec.decodeStringElement(descriptor, 1)
            seen = seen or 2
          }
          2 -> {
            metadata = (dec.decodeNullableSerializableElement(descriptor, 2, 
        JsonObjectSerializer, metadata))
            seen = seen or 4
          }
          3 -> {
            reasoningType = (dec.decodeSerializableElement(descriptor, 3, 
        lazySerializers[3].value as KSerializer<ReasoningType>, reasoningType))
            seen = seen or 8
          }
          else -> throw UnknownFieldException(i)
      }
    }
    dec.endStructure(descriptor)
    return StreamChunk.ReasoningDelta(seen, id, text, metadata, reasoningType, null)
  }

  override fun serialize(encoder: Encoder, value: StreamChunk.ReasoningDelta) {
    val enc = encoder.beginStructure(descriptor)
    StreamChunk.ReasoningDelta.`write$Self$ai`(value, enc, descriptor)
    enc.endStructure(descriptor)
  }
}
