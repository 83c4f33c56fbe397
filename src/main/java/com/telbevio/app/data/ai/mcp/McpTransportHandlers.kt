/*
 * The handlers that McpSessionRegistryConnectSession attaches to each transport, as function
 * classes in McpSessionRegistryLambda's style. Each acts only while its client is still its
 * session's client, so a client that the registry closed on purpose is left alone.
 */
package com.telbevio.app.data.ai.mcp

import android.util.Log

import io.modelcontextprotocol.kotlin.sdk.client.Client

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * On close, clears the session's client, records Disconnected and schedules a reconnect after a
 * short delay that grows with each attempt, giving up after [MAX_RECONNECT_ATTEMPTS] failures.
 */
class McpTransportCloseHandler(
    private val registry: McpSessionRegistry,
    private val config: McpServerConfig,
    private val client: Client,
    private val classId: Byte,
) : Function0<Unit> {

    override fun invoke() {
        val session = registry.sessions[config.id] ?: return
        if (session.client !== client) return
        session.client = null
        session.connectedConfig = null
        registry.statusStore.update(config.id, McpStatus.Disconnected)
        Log.i(McpSessionRegistry.TAG, "MCP server ${config.id} closed its connection; reconnecting")
        session.reconnectJob?.cancel()
        session.reconnectJob = registry.scope.launch {
            while (session.reconnectAttempt < MAX_RECONNECT_ATTEMPTS) {
                val attempt = ++session.reconnectAttempt
                delay(RECONNECT_BASE_DELAY_MS * attempt)
                val result = McpSessionRegistryConnectSession(registry, session, session.config, false, false)()
                if (result != ConnectResult.Failed) break
            }
        }
    }

    companion object {
        const val MAX_RECONNECT_ATTEMPTS = 5
        const val RECONNECT_BASE_DELAY_MS = 500L
    }
}

/**
 * On a transport error, logs it and, while the client is current, records it as McpStatus.Error.
 */
class McpTransportErrorHandler(
    private val registry: McpSessionRegistry,
    private val config: McpServerConfig,
    private val client: Client,
    private val classId: Byte,
) : Function1<Throwable, Unit> {

    override fun invoke(error: Throwable) {
        Log.w(McpSessionRegistry.TAG, "Transport error for MCP server ${config.id}", error)
        if (registry.sessions[config.id]?.client !== client) return
        registry.statusStore.update(config.id, McpStatus.Error.of(error))
    }
}
