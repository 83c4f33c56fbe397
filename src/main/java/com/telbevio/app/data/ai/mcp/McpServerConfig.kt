/*
 * Describes one MCP server to connect to: its id, the options that every kind of server shares,
 * and how it is reached (an SSE stream or Streamable HTTP, each at its URL).
 */
package com.telbevio.app.data.ai.mcp

import kotlin.time.Instant
import kotlin.uuid.Uuid

sealed class McpServerConfig {
    abstract val id: Uuid
    abstract val commonOptions: McpCommonOptions
    abstract val url: String

    abstract fun withCommonOptions(commonOptions: McpCommonOptions): McpServerConfig

    /**
     * True when both configs reach the server the same way: same kind, URL, headers and OAuth token,
     * as the transport sends them all. The synced tools don't count, so syncing tools is no
     * reconfiguration.
     */
    fun hasSameConnectionParameters(other: McpServerConfig): Boolean =
        this::class == other::class && url == other.url && commonOptions.headers == other.commonOptions.headers &&
            commonOptions.oauthToken == other.commonOptions.oauthToken

    data class SseTransportServer(
        override val id: Uuid = Uuid.random(),
        override val commonOptions: McpCommonOptions,
        override val url: String,
    ) : McpServerConfig() {
        override fun withCommonOptions(commonOptions: McpCommonOptions) = copy(commonOptions = commonOptions)
    }

    data class StreamableHTTPServer(
        override val id: Uuid = Uuid.random(),
        override val commonOptions: McpCommonOptions,
        override val url: String,
    ) : McpServerConfig() {
        override fun withCommonOptions(commonOptions: McpCommonOptions) = copy(commonOptions = commonOptions)
    }
}

/**
 * The server's name, the custom headers sent with every request, the tools synced from the server,
 * and the OAuth token once the server was authorized.
 */
data class McpCommonOptions(
    val name: String,
    val headers: List<Pair<String, String>> = emptyList(),
    val tools: List<McpTool> = emptyList(),
    val oauthToken: McpOAuthToken? = null,
)

data class McpTool(val name: String, val description: String? = null)

/**
 * An OAuth token; [expiresAt] is null when the server gave no lifetime, and [refreshToken] with
 * [tokenEndpoint] lets an expired token be traded for a new one.
 */
data class McpOAuthToken(
    val accessToken: String,
    val refreshToken: String? = null,
    val expiresAt: Instant? = null,
    val tokenEndpoint: String? = null,
)
