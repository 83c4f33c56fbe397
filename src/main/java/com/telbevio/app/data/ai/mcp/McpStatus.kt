/*
 * The connection state of one MCP server, as the status store shows it.
 */
package com.telbevio.app.data.ai.mcp

sealed interface McpStatus {
    data object Connecting : McpStatus

    data object Connected : McpStatus

    /** The transport closed; a reconnect may follow. */
    data object Disconnected : McpStatus

    data object NeedsAuthorization : McpStatus

    data class Error(val message: String, val details: String? = null) : McpStatus {
        companion object {
            /** The error's message, or its class name when it has none, with its stack trace. */
            fun of(error: Throwable) = Error(
                message = error.message?.takeIf { it.isNotBlank() } ?: error::class.java.simpleName,
                details = error.stackTraceToString(),
            )
        }
    }
}
