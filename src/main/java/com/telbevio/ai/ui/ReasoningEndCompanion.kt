package com.telbevio.ai.ui

import kotlinx.serialization.KSerializer

/**
 * Returns ReasoningEndSerializer from the companion's serializer() lookup.
 */
fun StreamChunk.ReasoningEnd.Companion.serializer(): KSerializer<StreamChunk.ReasoningEnd> = ReasoningEndSerializer
