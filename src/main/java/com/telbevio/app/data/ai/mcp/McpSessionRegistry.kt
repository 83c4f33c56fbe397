/*
 * Holds one McpSession per MCP server and connects them: a caller hands connect a server config,
 * and the registry gets or makes that server's session and runs McpSessionRegistryConnectSession
 * on it. It also owns what that needs: the HTTP client and transports, tool sync, the OAuth
 * coordinator, the status store and the scope that reconnects run in.
 */
package com.telbevio.app.data.ai.mcp

import android.util.Log

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.sse.SSE
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.modelcontextprotocol.kotlin.sdk.client.Client
import io.modelcontextprotocol.kotlin.sdk.client.SseClientTransport
import io.modelcontextprotocol.kotlin.sdk.client.StreamableHttpClientTransport
import io.modelcontextprotocol.kotlin.sdk.shared.Transport

import java.util.concurrent.ConcurrentHashMap

import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.withLock

class McpSessionRegistry(
    private val httpClient: HttpClient = HttpClient(CIO) { install(SSE) },
    val oauthCoordinator: McpOAuthCoordinator = McpOAuthCoordinator(httpClient),
    val statusStore: McpStatusStore = McpStatusStore(),
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    val sessions = ConcurrentHashMap<Uuid, McpSession>()

    /**
     * Connects the server that [config] describes, or keeps its live connection unless [force] is
     * set. A session whose connection parameters differ from [config] is replaced, and its client
     * closed.
     */
    suspend fun connect(config: McpServerConfig, force: Boolean = false): ConnectResult {
        val newSession = McpSessionRegistryLambda(this, config, 0)
        var session = sessions.computeIfAbsent(config.id) { newSession(it) as McpSession }
        if (!session.config.hasSameConnectionParameters(config)) {
            val replacement = newSession(config.id) as McpSession
            if (sessions.replace(config.id, session, replacement)) {
                session.lifecycleMutex.withLock {
                    session.reconnectJob?.cancel()
                    session.client?.let { closeClient(it, session.config.commonOptions.name) }
                    session.client = null
                    session.connectedConfig = null
                }
            }
            session = sessions.getValue(config.id)
        }
        return McpSessionRegistryConnectSession(this, session, config, true, force)()
    }

    suspend fun closeClient(client: Client, name: String) {
        try {
            client.close()
        } catch (error: Exception) {
            Log.w(TAG, "Failed to close MCP client $name", error)
        }
    }

    fun createTransport(config: McpServerConfig): Transport {
        val headers = McpSessionRegistryLambda(this, config, 1)
        return when (config) {
            is McpServerConfig.SseTransportServer ->
                SseClientTransport(httpClient, config.url, requestBuilder = { headers(this) })
            is McpServerConfig.StreamableHTTPServer ->
                StreamableHttpClientTransport(httpClient, config.url, requestBuilder = { headers(this) })
        }
    }

    /**
     * Lists the server's tools and gives back [config] holding them.
     */
    suspend fun syncTools(session: McpSession, client: Client, config: McpServerConfig): McpServerConfig {
        val tools = client.listTools().tools.map { McpTool(it.name, it.description) }
        return config.withCommonOptions(config.commonOptions.copy(tools = tools))
    }

    companion object {
        internal const val TAG = "McpSessionRegistry"

        /**
         * Adds the config's custom headers to a request, and the bearer token when the config holds
         * one.
         */
        fun appendResolvedHeaders(builder: HttpRequestBuilder, config: McpServerConfig) {
            config.commonOptions.headers.forEach { (name, value) -> builder.header(name, value) }
            config.commonOptions.oauthToken?.let {
                builder.header(HttpHeaders.Authorization, "Bearer ${it.accessToken}")
            }
        }
    }
}
