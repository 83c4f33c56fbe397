/*
 * The registry's state for one MCP server: the config it currently uses, the connected client and
 * the config it was connected with, and a pending reconnect. The fields change under
 * lifecycleMutex; the transport handlers read them from other threads.
 */
package com.telbevio.app.data.ai.mcp

import io.modelcontextprotocol.kotlin.sdk.client.Client
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

class McpSession(@Volatile var config: McpServerConfig) {
    val lifecycleMutex = Mutex()

    @Volatile
    var client: Client? = null

    @Volatile
    var connectedConfig: McpServerConfig? = null

    @Volatile
    var reconnectJob: Job? = null

    @Volatile
    var reconnectAttempt: Int = 0
}
