package com.telbevio.ai.ui

import kotlinx.serialization.KSerializer

/**
 * Returns ServerToolEndSerializer from the companion's serializer() lookup.
 */
fun StreamChunk.ServerToolEnd.Companion.serializer(): KSerializer<StreamChunk.ServerToolEnd> = ServerToolEndSerializer
