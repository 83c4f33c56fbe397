/*
 * Returns ReasoningDeltaSerializer from the companion's serializer() lookup.
 */
package com.telbevio.ai.ui

import kotlinx.serialization.KSerializer

fun StreamChunk.ReasoningDelta.Companion.serializer(): KSerializer<StreamChunk.ReasoningDelta> = ReasoningDeltaSerializer
