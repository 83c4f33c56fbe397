/*
 * Converts StreamChunk.ReasoningEnd values to and from kotlinx.serialization formats under the
 * serial name "reasoning_end", with a required id and an optional metadata object. Deserialize
 * loops until the decoder reports DECODE_DONE, accepting the two elements in any order and
 * throwing UnknownFieldException for any other index. It then builds the value from a presence
 * mask. Serialize wraps the class's write$Self$ai call in beginStructure and endStructure.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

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

object ReasoningEndSerializer : GeneratedSerializer<StreamChunk.ReasoningEnd> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("reasoning_end", this, 2).also { 
      it.addElement("id", false)
      it.addElement("metadata", true) }

  /**
   * The order must match the descriptor's element indices: the string id at 0 and the nullable
   * JSON object at 1.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer,
      JsonObjectSerializer.nullable)

  override fun deserialize(decoder: Decoder): StreamChunk.ReasoningEnd  {
    // bit mask of the elements read from the input
    var seen = 0
    var id: String? = null
    var metadata: JsonObject? = null
    val dec = decoder.beginStructure(descriptor)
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
            // Mask bits: id sets 1 and metadata sets 2, so an input carrying both yields 3 and one
            // with only id yields 1.
            seen = seen or 2
          }
          else -> throw UnknownFieldException(i)
      }
    }
    dec.endStructure(descriptor)
    return StreamChunk.ReasoningEnd(seen, id, metadata, null)
  }

  override fun serialize(encoder: Encoder, value: StreamChunk.ReasoningEnd) {
    val enc = encoder.beginStructure(descriptor)
    StreamChunk.ReasoningEnd.`write$Self$ai`(value, enc, descriptor)
    enc.endStructure(descriptor)
  }
}
