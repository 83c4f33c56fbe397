package com.telbevio.ai.ui

import kotlinx.serialization.KSerializer

/**
 * Returns ReasoningStartSerializer from the companion's serializer() lookup.
 */
fun StreamChunk.ReasoningStart.Companion.serializer(): KSerializer<StreamChunk.ReasoningStart> = ReasoningStartSerializer
