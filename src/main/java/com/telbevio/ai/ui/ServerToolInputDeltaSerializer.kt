/*
 * Converts StreamChunk.ServerToolInputDelta values to and from kotlinx.serialization formats under
 * the serial name "server_tool_input_delta". Deserialize reads the required id and inputDelta
 * strings and the optional metadata object in whatever order the decoder reports, noting each in a
 * bit mask. Serialize hands element writing to the class's write$Self$ai between beginStructure
 * and endStructure.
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

object ServerToolInputDeltaSerializer : GeneratedSerializer<StreamChunk.ServerToolInputDelta> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("server_tool_input_delta", this, 3).also { 
      it.addElement("id", false)
      it.addElement("inputDelta", false)
      it.addElement("metadata", 
        true) }

  /**
   * The slot order mirrors the descriptor: two plain strings, then a nullable JSON object.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer,
      StringSerializer, JsonObjectSerializer.nullable)

  override fun deserialize(decoder: Decoder): StreamChunk.ServerToolInputDelta  {
    // bit mask of the elements read from the input
    var seen = 0
    var id: String? = null
    var inputDelta: String? = null
    var metadata: JsonObject? = null
    val dec = decoder.beginStructure(descriptor)
    var decoding = true
    while (decoding) {
      // Any index outside 0 to 2, other than DECODE_DONE, ends decoding with
      // UnknownFieldException.
      when (val i = dec.decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> decoding = false
          0 -> {
            id = dec.decodeStringElement(descriptor, 0)
            seen = seen or 1
          }
          1 -> {
            inputDelta = dec.decodeStringElement(descriptor, 1)
            seen = seen or 2
          }
          2 -> {
            metadata = (dec.decodeNullableSerializableElement(descriptor, 2, 
        JsonObjectSerializer, metadata))
            // Bits: id sets 1, inputDelta 2 and metadata 4; all three present gives seen = 7, and
            // a chunk without metadata gives 3.
            seen = seen or 4
          }
          else -> throw UnknownFieldException(i)
      }
    }
    dec.endStructure(descriptor)
    // Fields that were never read are passed as null alongside the mask.
    return StreamChunk.ServerToolInputDelta(seen, id, inputDelta, metadata, null)
  }

  override fun serialize(encoder: Encoder, value: StreamChunk.ServerToolInputDelta) {
    val enc = encoder.beginStructure(descriptor)
    StreamChunk.ServerToolInputDelta.`write$Self$ai`(value, enc, descriptor)
    enc.endStructure(descriptor)
  }
}
