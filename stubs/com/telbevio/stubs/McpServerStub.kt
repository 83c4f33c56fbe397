/*
 * Stand-in for an MCP tool server and its sign-in server, for the tests only; it is not part of
 * the library. Built on the MCP SDK's server module, it listens on 127.0.0.1 at a free port with an
 * SSE endpoint (/sse) and a Streamable HTTP endpoint (/mcp), each serving two tools that compute
 * their answers from their arguments. Given a token, it answers 401 to any MCP request without
 * that bearer token; its token endpoint (/token) trades the refresh token for a new access token.
 */
package com.telbevio.stubs

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveParameters
import io.ktor.server.request.uri
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.http.ContentType
import io.modelcontextprotocol.kotlin.sdk.server.Server
import io.modelcontextprotocol.kotlin.sdk.server.ServerOptions
import io.modelcontextprotocol.kotlin.sdk.server.mcp
import io.modelcontextprotocol.kotlin.sdk.server.mcpStreamableHttp
import io.modelcontextprotocol.kotlin.sdk.types.CallToolResult
import io.modelcontextprotocol.kotlin.sdk.types.Implementation
import io.modelcontextprotocol.kotlin.sdk.types.ServerCapabilities
import io.modelcontextprotocol.kotlin.sdk.types.TextContent
import io.modelcontextprotocol.kotlin.sdk.types.ToolSchema

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class McpServerStub(
    @Volatile var accessToken: String? = null,
    @Volatile var refreshToken: String? = null,
) : AutoCloseable {
    private val servers = CopyOnWriteArrayList<Server>()
    private val issued = AtomicInteger()

    /** How many times the token endpoint handed out a new access token. */
    val refreshCount: Int get() = issued.get()

    private val engine: EmbeddedServer<*, *> = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
        intercept(ApplicationCallPipeline.Plugins) {
            val token = accessToken
            if (token != null && !call.request.uri.startsWith("/token") &&
                call.request.headers["Authorization"] != "Bearer $token"
            ) {
                call.respond(HttpStatusCode.Unauthorized)
                finish()
            }
        }
        mcpStreamableHttp(path = "/mcp") { newServer() }
        routing {
            route("/sse") { mcp { newServer() } }
            post("/token") {
                val form = call.receiveParameters()
                if (form["grant_type"] != "refresh_token" || form["refresh_token"] != refreshToken) {
                    call.respondText("""{"error":"invalid_grant"}""", ContentType.Application.Json,
                        HttpStatusCode.BadRequest)
                    return@post
                }
                val newToken = "access-${issued.incrementAndGet()}"
                accessToken = newToken
                call.respondText(
                    """{"access_token":"$newToken","token_type":"Bearer","expires_in":3600}""",
                    ContentType.Application.Json,
                )
            }
        }
    }.start(wait = false)

    val port: Int = runBlocking { engine.engine.resolvedConnectors().first().port }
    val sseUrl: String get() = "http://127.0.0.1:$port/sse"
    val streamableUrl: String get() = "http://127.0.0.1:$port/mcp"
    val tokenUrl: String get() = "http://127.0.0.1:$port/token"

    private fun newServer(): Server = Server(
        Implementation(name = "stub-tools", version = "1.0"),
        ServerOptions(capabilities = ServerCapabilities(tools = ServerCapabilities.Tools(listChanged = false))),
    ).apply {
        addTool(
            name = "add",
            description = "Adds two numbers a and b",
            inputSchema = numberSchema("a", "b"),
        ) { request ->
            val args = request.arguments!!
            val sum = args.getValue("a").jsonPrimitive.double + args.getValue("b").jsonPrimitive.double
            CallToolResult(content = listOf(TextContent(sum.toString())))
        }
        addTool(
            name = "upper",
            description = "Gives back text in capitals",
            inputSchema = ToolSchema(properties = buildJsonObject {
                putJsonObject("text") { put("type", "string") }
            }, required = listOf("text")),
        ) { request ->
            CallToolResult(content = listOf(TextContent(request.arguments!!.getValue("text").jsonPrimitive.content.uppercase())))
        }
        servers += this
    }

    private fun numberSchema(vararg names: String) = ToolSchema(
        properties = buildJsonObject { names.forEach { putJsonObject(it) { put("type", "number") } } },
        required = names.toList(),
    )

    /** Closes every MCP session that the stand-in serves, as a server that drops its clients. */
    fun dropConnections() = runBlocking {
        servers.forEach { it.close() }
        servers.clear()
    }

    override fun close() {
        dropConnections()
        engine.stop(100, 500)
    }
}
