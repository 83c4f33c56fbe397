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
    val stT = StreamChunk.ReasoningDelta.`$childSerializers`
    return arrayOf(StringSerializer, StringSerializer, JsonObjectSerializer.nullable,
        stT[3].value)
  }

  override fun deserialize(decoder: Decoder): StreamChunk.ReasoningDelta  {
    // bit mask of the elements read from the input
    var seen = 0
    var id_: String? = null
    var text1: String? = null
    var metadata2: JsonObject? = null
    var reasoningType3: ReasoningType? = null
    val dec = decoder.beginStructure(descriptor)
    val stT = StreamChunk.ReasoningDelta.`$childSerializers`
    var cc = true
    while (cc) {
      when (val i = dec.decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> cc = false
          0 -> {
            id_ = dec.decodeStringElement(descriptor, 0)
            // Bits follow the element index: id sets 1, text 2, metadata 4 and reasoningType 8, so
            // input with only id and text leaves seen at 3.
            seen = seen or 1
          }
          1 -> {
            text1 = dec.decodeStringElement(descriptor, 1)
            seen = seen or 2
          }
          2 -> {
            metadata2 = (dec.decodeNullableSerializableElement(descriptor, 2, 
        JsonObjectSerializer, metadata2))
            seen = seen or 4
          }
          3 -> {
            reasoningType3 = (dec.decodeSerializableElement(descriptor, 3, 
        stT[3].value as KSerializer<ReasoningType>, reasoningType3))
            seen = seen or 8
          }
          else -> throw UnknownFieldException(i)
      }
    }
    dec.endStructure(descriptor)
    return StreamChunk.ReasoningDelta(seen, id_, text1, metadata2, reasoningType3, null)
  }

  override fun serialize(encoder: Encoder, value: StreamChunk.ReasoningDelta) {
    val enc = encoder.beginStructure(descriptor)
    StreamChunk.ReasoningDelta.`write$Self$ai`(value, enc, descriptor)
    enc.endStructure(descriptor)
  }
}
