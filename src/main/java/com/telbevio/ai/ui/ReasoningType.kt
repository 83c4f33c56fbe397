/*
 * Says what a reasoning run holds: the model's own reasoning text, or a summary of it.
 */
package com.telbevio.ai.ui

import kotlinx.serialization.Serializable

@Serializable
enum class ReasoningType {
    TEXT,
    SUMMARY,
}
