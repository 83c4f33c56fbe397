/*
 * The state of a tool that the provider's server runs: still running, completed or failed.
 */
package com.telbevio.ai.ui

import kotlinx.serialization.Serializable

@Serializable
enum class ServerToolStatus {
    RUNNING,
    COMPLETED,
    FAILED,
}
