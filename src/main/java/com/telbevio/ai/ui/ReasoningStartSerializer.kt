/*
 * Converts StreamChunk.ReasoningStart values to and from kotlinx.serialization formats under the
 * serial name "reasoning_start". Of its three elements only id is required; metadata and
 * reasoningType are optional. Deserialize reads elements in decoder order, tracks each in a bit
 * mask and passes the mask and values to the class's constructor. Serialize delegates element
 * writing to write$Self$ai inside one begin/end structure pair.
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

object ReasoningStartSerializer : GeneratedSerializer<StreamChunk.ReasoningStart> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("reasoning_start", this, 3).also { 
      it.addElement("id", false)
      it.addElement("metadata", true)
      it.addElement("reasoningType", true) }

  override fun childSerializers(): Array<KSerializer<*>> {
    // Index 2 of the class's lazy $childSerializers table supplies the reasoningType serializer;
    // deserialize reads the same entry, which keeps both directions consistent.
    val lazySerializers = StreamChunk.ReasoningStart.`$childSerializers`
    return arrayOf(StringSerializer, JsonObjectSerializer.nullable, lazySerializers[2].value)
  }

  override fun deserialize(decoder: Decoder): StreamChunk.ReasoningStart  {
    // bit mask of the elements read from the input
    var seen = 0
    var id: String? = null
    var metadata: JsonObject? = null
    var reasoningType: ReasoningType? = null
    val dec = decoder.beginStructure(descriptor)
    val lazySerializers = StreamChunk.ReasoningStart.`$childSerializers`
    var decoding = true
    while (decoding) {
      when (val i = dec.decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> decoding = false
          0 -> {
            id = dec.decodeStringElement(descriptor, 0)
            seen = seen or 1
          }
          1 -> {
            metadata = (dec.decodeNullableSerializableElement(descriptor, 1, 
        JsonObjectSerializer, metadata))
            seen = seen or 2
          }
          2 -> {
            // The table holds wildcard serializers, so this cast to the concrete type is the
            // unchecked cast that the file's UNCHECKED_CAST suppression covers.
            reasoningType = (dec.decodeSerializableElement(descriptor, 2, 
        lazySerializers[2].value as KSerializer<ReasoningType>, reasoningType))
            // Bits: id sets 1, metadata 2 and reasoningType 4; for example, id plus reasoningType
            // gives seen = 5.
            seen = seen or 4
          }
          else -> throw UnknownFieldException(i)
      }
    }
    dec.endStructure(descriptor)
    return StreamChunk.ReasoningStart(seen, id, metadata, reasoningType, null)
  }

  override fun serialize(encoder: Encoder, value: StreamChunk.ReasoningStart) {
    val enc = encoder.beginStructure(descriptor)
    StreamChunk.ReasoningStart.`write$Self$ai`(value, enc, descriptor)
    enc.endStructure(descriptor)
  }
}
