/*
 * The outcome of connecting one MCP server.
 */
package com.telbevio.app.data.ai.mcp

sealed interface ConnectResult {
    /** The client is connected and its tools are synced. */
    data object Success : ConnectResult

    /** The session was replaced or reconfigured meanwhile; nothing was installed. */
    data object Stale : ConnectResult

    /** The server answered that it wants authorization. */
    data object NeedsAuthorization : ConnectResult

    /** The connection failed; the status holds the error. */
    data object Failed : ConnectResult
}
