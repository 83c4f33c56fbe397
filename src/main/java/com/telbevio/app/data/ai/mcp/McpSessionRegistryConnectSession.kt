/*
 * Connects or reconnects one MCP session while holding that session's lifecycle mutex, so work on
 * the same session runs one step at a time. It first checks that the session is still current and
 * refreshes the OAuth token. It then either keeps a live client whose connection parameters match,
 * or closes the old client, connects a new one and syncs its tools. The outcome goes to the
 * registry's status store and is also returned as a ConnectResult.
 */
package com.telbevio.app.data.ai.mcp

import android.util.Log

import io.modelcontextprotocol.kotlin.sdk.client.Client
import io.modelcontextprotocol.kotlin.sdk.types.Implementation

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.withLock

class McpSessionRegistryConnectSession(
    private val registry: McpSessionRegistry,
    private val session: McpSession,
    private val requestedConfig: McpServerConfig,
    private val cancelPendingReconnect: Boolean,
    private val forceReconnect: Boolean
) {

    suspend operator fun invoke(): ConnectResult {
        session.lifecycleMutex.withLock {
            // The session was replaced or reconfigured while waiting for the lock.
            if (registry.sessions[requestedConfig.id] !== session ||
                !session.config.hasSameConnectionParameters(requestedConfig)) {
                return ConnectResult.Stale
            }
            // When a pending reconnect is cancelled, reconnectAttempt is reset to 0 as well.
            if (cancelPendingReconnect) {
                session.reconnectJob?.cancel()
                session.reconnectJob = null
                session.reconnectAttempt = 0
            }
            // The refreshed config is stored even when the existing client is kept below.
            val config = registry.oauthCoordinator.ensureFreshToken(session.config)
            session.config = config
            // The connect is skipped only when it is not forced, a client exists, and that client
            // was connected with the same parameters as the refreshed config.
            if (!forceReconnect &&
                session.client != null &&
                session.connectedConfig?.hasSameConnectionParameters(config) == true
            ) {
                return ConnectResult.Success
            }
            registry.statusStore.update(config.id, McpStatus.Connecting)
            // From here until a connect succeeds, the session holds no client, so any failure
            // below leaves it disconnected rather than holding a closed client.
            val old = session.client
            session.client = null
            session.connectedConfig = null
            if (old != null) {
                registry.closeClient(old, config.commonOptions.name)
            }

            val client = Client(
                clientInfo = Implementation(
                    name = config.commonOptions.name,
                    version = "1.0"
                )
            )
            val transport = registry.createTransport(config)

            // Both handlers are attached before connect, and each receives this client and config.
            transport.onClose(McpTransportCloseHandler(registry, config, client, 0))
            transport.onError(McpTransportErrorHandler(registry, config, client, 1))

            try {
                client.connect(transport)
                val updatedConfig = registry.syncTools(session, client, config)
                // The check is repeated after connecting and syncing. If the registry now maps
                // this id to another session, or syncTools returned different connection
                // parameters, the new client is closed and Stale is returned instead of installing
                // it.
                return if (registry.sessions[config.id] === session &&
                    config.hasSameConnectionParameters(updatedConfig)
                ) {
                    session.config = updatedConfig
                    session.connectedConfig = updatedConfig
                    session.client = client
                    session.reconnectAttempt = 0
                    registry.statusStore.update(config.id, McpStatus.Connected)
                    Log.i(
                        McpSessionRegistry.TAG,
                        "Connected MCP server ${config.id} (${config.commonOptions.name})"
                    )
                    ConnectResult.Success
                } else {
                    registry.closeClient(client, config.commonOptions.name)
                    ConnectResult.Stale
                }
            } catch (error: CancellationException) {
                registry.closeClient(client, config.commonOptions.name)
                throw error
            } catch (error: Exception) {
                registry.closeClient(client, config.commonOptions.name)
                Log.e(McpSessionRegistry.TAG, "Failed to connect MCP server ${config.id}", error)
                // Errors the OAuth coordinator reports as needing authorization set
                // NeedsAuthorization, and every other error becomes Error.
                return if (registry.oauthCoordinator.needsAuthorization(config, error)) {
                    registry.statusStore.update(config.id, McpStatus.NeedsAuthorization)
                    ConnectResult.NeedsAuthorization
                } else {
                    registry.statusStore.update(config.id, McpStatus.Error.of(error))
                    ConnectResult.Failed
                }
            }
        }
    }
}
