/*
 * Returns ServerToolInputDeltaSerializer from the companion's serializer() lookup.
 */
package com.telbevio.ai.ui

import kotlinx.serialization.KSerializer

fun StreamChunk.ServerToolInputDelta.Companion.serializer(): KSerializer<StreamChunk.ServerToolInputDelta> = ServerToolInputDeltaSerializer
