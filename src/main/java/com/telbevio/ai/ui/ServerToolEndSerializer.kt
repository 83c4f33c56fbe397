/*
 * Converts StreamChunk.ServerToolEnd values to and from kotlinx.serialization formats under the
 * serial name "server_tool_end". The five elements are the required id and status, plus optional
 * free-form JSON input and output and an optional metadata object. Deserialize collects whichever
 * elements the decoder reports, marks each in a bit mask and builds the value from the mask and
 * fields. Serialize wraps the class's write$Self$ai in beginStructure and endStructure.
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
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonElementSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer

object ServerToolEndSerializer : GeneratedSerializer<StreamChunk.ServerToolEnd> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("server_tool_end", this, 5).also { 
      it.addElement("id", false)
      it.addElement("input", true)
      it.addElement("output", true)
      it.addElement("status", false)
      it.addElement("metadata", 
        true) }

  override fun childSerializers(): Array<KSerializer<*>> {
    // The status serializer is taken from index 3 of the class's lazy table; the other slots use
    // the JSON element and object serializers, made nullable for the optional fields.
    val lazySerializers = StreamChunk.ServerToolEnd.`$childSerializers`
    return arrayOf(StringSerializer, JsonElementSerializer.nullable,
        JsonElementSerializer.nullable, lazySerializers[3].value, JsonObjectSerializer.nullable)
  }

  override fun deserialize(decoder: Decoder): StreamChunk.ServerToolEnd  {
    // bit mask of the elements read from the input
    var seen = 0
    var id: String? = null
    var input: JsonElement? = null
    var output: JsonElement? = null
    var status: ServerToolStatus? = null
    var metadata: JsonObject? = null
    val dec = decoder.beginStructure(descriptor)
    // The table is fetched once before the loop so the status branch can reuse it.
    val lazySerializers = StreamChunk.ServerToolEnd.`$childSerializers`
    var decoding = true
    while (decoding) {
      when (val i = dec.decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> decoding = false
          0 -> {
            id = dec.decodeStringElement(descriptor, 0)
            seen = seen or 1
          }
          1 -> {
            input = (dec.decodeNullableSerializableElement(descriptor, 1, 
        JsonElementSerializer, input))
            seen = seen or 2
          }
          2 -> {
            output = (dec.decodeNullableSerializableElement(descriptor, 2, 
        JsonElementSerializer, output))
            seen = seen or 4
          }
          3 -> {
            status = (dec.decodeSerializableElement(descriptor, 3, 
        lazySerializers[3].value as KSerializer<ServerToolStatus>, status))
            seen = seen or 8
          }
          4 -> {
            metadata = (dec.decodeNullableSerializableElement(descriptor, 4, 
        JsonObjectSerializer, metadata))
            // Mask bits follow the index: id 1, input 2, output 4, status 8 and metadata 0x10, so
            // input with id, output and status gives 1 + 4 + 8 = 13.
            seen = seen or 0x10
          }
          else -> throw UnknownFieldException(i)
      }
    }
    dec.endStructure(descriptor)
    // The mask travels to the constructor with the raw values, including null for any field the
    // input omitted.
    return StreamChunk.ServerToolEnd(seen, id, input, output, status, metadata, null)
  }

  override fun serialize(encoder: Encoder, value: StreamChunk.ServerToolEnd) {
    val enc = encoder.beginStructure(descriptor)
    StreamChunk.ServerToolEnd.`write$Self$ai`(value, enc, descriptor)
    enc.endStructure(descriptor)
  }
}
