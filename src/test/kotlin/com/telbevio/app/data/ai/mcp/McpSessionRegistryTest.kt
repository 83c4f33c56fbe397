/*
 * Drives McpSessionRegistry against local McpServerStub instances over both the SSE and the
 * streamable HTTP transport. The tests check status-store updates, session reuse and replacement,
 * authorization failures, token refresh and reconnection after the server drops. Each test makes a
 * fresh registry, and tearDown stops the registry's coroutines before the stub servers close. The
 * tests run under Robolectric so that Android classes such as Log work on the JVM.
 */
package com.telbevio.app.data.ai.mcp

import com.telbevio.stubs.McpServerStub

import java.net.ServerSocket

import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class McpSessionRegistryTest {
    /**
     * Every stub created through server() is recorded here so that tearDown can close it.
     */
    private val servers = mutableListOf<McpServerStub>()
    private val registry = McpSessionRegistry()

    @After
    fun tearDown() {
        // Cancelling the scope first means that any close handlers fired while the servers shut
        // down launch into a cancelled scope, so no reconnect loop outlives the test.
        registry.scope.cancel()
        servers.forEach { it.close() }
    }

    private fun server(accessToken: String? = null, refreshToken: String? = null) =
        McpServerStub(accessToken, refreshToken).also { servers += it }

    /**
     * The token is passed through to the common options; a null token means the connect sends no
     * credentials.
     */
    private fun options(token: McpOAuthToken? = null) = McpCommonOptions(name = "stub", oauthToken = token)

    private fun sse(url: String, token: McpOAuthToken? = null) =
        McpServerConfig.SseTransportServer(commonOptions = options(token), url = url)

    private fun streamable(url: String, token: McpOAuthToken? = null) =
        McpServerConfig.StreamableHTTPServer(commonOptions = options(token), url = url)

    /**
     * Reads the latest status that the registry stored for the config's id, or null if none was
     * stored.
     */
    private fun status(config: McpServerConfig) = registry.statusStore.statuses.value[config.id]

    @Test
    fun connectsOverEachTransportAndSyncsTheServersTools() = runBlocking {
        val server = server()
        // The same stub serves both transports, and each config gets its own session, which is
        // looked up by its id.
        for (config in listOf(sse(server.sseUrl), streamable(server.streamableUrl))) {
            assertEquals(ConnectResult.Success, registry.connect(config))
            assertEquals(McpStatus.Connected, status(config))
            val session = registry.sessions.getValue(config.id)
            // The tools are sorted before comparing, and they are read from the session's config,
            // which shows that a successful connect writes the server's tools back into that
            // config.
            assertEquals(listOf("add", "upper"), session.config.commonOptions.tools.map { it.name }.sorted())
            assertNotNull(session.client)
        }
    }

    @Test
    fun keepsALiveClientUnlessForcedAndReplacesAReconfiguredSession() = runBlocking {
        val server = server()
        val config = streamable(server.streamableUrl)
        registry.connect(config)
        val session = registry.sessions.getValue(config.id)
        val client = session.client

        // A repeat connect without force keeps the same client object.
        assertEquals(ConnectResult.Success, registry.connect(config))
        assertSame(client, session.client)

        // With force = true the client is replaced even though the old one is still connected.
        assertEquals(ConnectResult.Success, registry.connect(config, force = true))
        assertNotSame(client, session.client)

        // The copy keeps the session id but switches the transport. The registry swaps in a new
        // session object and leaves the old one with a null client.
        val moved = sse(server.sseUrl).copy(id = config.id)
        assertEquals(ConnectResult.Success, registry.connect(moved))
        assertNotSame(session, registry.sessions.getValue(config.id))
        assertEquals(null, session.client)
    }

    @Test
    fun aServerThatWantsAMissingTokenNeedsAuthorization() = runBlocking {
        // This stub requires the access token secret, so every connect without that token must
        // stop at NeedsAuthorization.
        val server = server(accessToken = "secret")
        val configs = listOf(sse(server.sseUrl), streamable(server.streamableUrl))
        for (config in configs) {
            assertEquals(ConnectResult.NeedsAuthorization, registry.connect(config))
            assertEquals(McpStatus.NeedsAuthorization, status(config))
        }
        for (config in configs) {
            // The same ids connect once the options carry the token, so an earlier
            // NeedsAuthorization result does not block a retry.
            assertEquals(ConnectResult.Success, registry.connect(config.withCommonOptions(options(McpOAuthToken("secret")))))
        }
    }

    @Test
    fun nothingListeningFailsWithAnErrorStatus() = runBlocking {
        // Opening a socket on port 0 takes a free port, and use closes it again, so nothing is
        // listening there when the connect runs.
        val port = ServerSocket(0).use { it.localPort }
        val config = streamable("http://127.0.0.1:$port/mcp")
        assertEquals(ConnectResult.Failed, registry.connect(config))
        val error = status(config) as McpStatus.Error
        assertTrue(error.message.isNotBlank())
        // A failed connect still leaves a session under the id, with no client.
        assertEquals(null, registry.sessions.getValue(config.id).client)
    }

    @Test
    fun refreshesAnExpiredTokenBeforeConnectingAndLeavesAFreshOne() = runBlocking {
        val server = server(accessToken = "old", refreshToken = "refresh")
        // The token expired a minute ago, so the connect has to refresh it at the stub's token URL
        // before the server accepts it.
        val expired = McpOAuthToken("old", "refresh", Clock.System.now() - 1.minutes, server.tokenUrl)
        val config = sse(server.sseUrl, expired)

        assertEquals(ConnectResult.Success, registry.connect(config))
        // The refreshed token is written back into the session's config, where the test reads it.
        val token = registry.sessions.getValue(config.id).config.commonOptions.oauthToken!!
        assertEquals("access-1", token.accessToken)
        assertEquals("refresh", token.refreshToken)
        // The new expiry is more than 30 minutes away, and the refresh token is kept as it was.
        assertTrue(token.expiresAt!! > Clock.System.now() + 30.minutes)

        val fresh = streamable(server.streamableUrl, token.copy(expiresAt = Clock.System.now() + 1.hours))
        assertEquals(ConnectResult.Success, registry.connect(fresh))
        // The second connect's token expires an hour from now, so only the first connect refreshed
        // and the count stays at 1.
        assertEquals(1, server.refreshCount)
    }

    @Test
    fun aTokenRefreshedWhileConnectedReachesTheConnection() = runBlocking {
        val server = server(accessToken = "old", refreshToken = "refresh")
        // The token expires 34 seconds from now, and after the 4.5-second wait about 29.5 seconds
        // remain. The test expects exactly one refresh across both connects and the wait.
        val token = McpOAuthToken("old", "refresh", Clock.System.now() + 34.seconds, server.tokenUrl)
        val config = streamable(server.streamableUrl, token)
        assertEquals(ConnectResult.Success, registry.connect(config))

        delay(4_500)
        assertEquals(ConnectResult.Success, registry.connect(config))
        assertEquals(1, server.refreshCount)
        val client = registry.sessions.getValue(config.id).client!!
        // Listing tools through the live client checks that the existing connection still works
        // with the refreshed token.
        assertEquals(listOf("add", "upper"), client.listTools().tools.map { it.name }.sorted())
    }

    @Test
    fun reconnectsAConnectionThatTheServerDrops() = runBlocking {
        val server = server()
        val config = sse(server.sseUrl)
        registry.connect(config)
        val session = registry.sessions.getValue(config.id)
        val client = session.client

        // Dropping the connection makes the transport close, and the close handler then clears the
        // client and starts the reconnect loop.
        server.dropConnections()
        withTimeout(15_000) {
            // The test polls until a client that differs from the old one appears. The 15-second
            // limit covers a full run of reconnect delays: 500 ms times attempts 1 through 5 is
            // 7.5 seconds.
            while (session.client == null || session.client === client) delay(50)
        }
        assertEquals(McpStatus.Connected, status(config))
        // The close handler raised the attempt counter to at least 1, so a successful reconnect
        // has to reset it to 0.
        assertEquals(0, session.reconnectAttempt)
    }
}
