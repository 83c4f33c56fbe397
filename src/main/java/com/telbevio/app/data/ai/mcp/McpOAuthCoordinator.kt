/*
 * Keeps MCP servers' OAuth tokens usable: refreshes an expired token at its token endpoint with
 * the refresh_token grant, and tells a failure that wants authorization from any other.
 */
package com.telbevio.app.data.ai.mcp

import android.util.Log

import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.sse.SSEClientException
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.http.parameters
import io.modelcontextprotocol.kotlin.sdk.client.StreamableHttpError

import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class McpOAuthCoordinator(private val httpClient: HttpClient, private val clock: Clock = Clock.System) {

    /**
     * Gives back [config] unchanged when it holds no token, a token with no expiry or one that is
     * still fresh, or nothing to refresh it with; otherwise the config holding the new token. A
     * refresh that fails is logged and leaves the config as it was, so the server's answer decides.
     */
    suspend fun ensureFreshToken(config: McpServerConfig): McpServerConfig {
        val token = config.commonOptions.oauthToken ?: return config
        val expiresAt = token.expiresAt ?: return config
        if (expiresAt - EXPIRY_MARGIN > clock.now()) return config
        val refreshToken = token.refreshToken ?: return config
        val endpoint = token.tokenEndpoint ?: return config
        return try {
            val response = httpClient.submitForm(endpoint, parameters {
                append("grant_type", "refresh_token")
                append("refresh_token", refreshToken)
            })
            check(response.status.isSuccess()) { "Token endpoint answered HTTP ${response.status.value}" }
            val body = Json.parseToJsonElement(response.bodyAsText()).jsonObject
            val refreshed = McpOAuthToken(
                accessToken = body.getValue("access_token").jsonPrimitive.content,
                refreshToken = body["refresh_token"]?.jsonPrimitive?.content ?: refreshToken,
                expiresAt = body["expires_in"]?.jsonPrimitive?.longOrNull?.let { clock.now() + it.seconds },
                tokenEndpoint = endpoint,
            )
            config.withCommonOptions(config.commonOptions.copy(oauthToken = refreshed))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Log.w(TAG, "Failed to refresh the token of MCP server ${config.id}", error)
            config
        }
    }

    /**
     * True when [error], or one of its causes, is the server's 401 answer, as each transport reports
     * it.
     */
    fun needsAuthorization(config: McpServerConfig, error: Throwable): Boolean =
        generateSequence(error) { it.cause }.any {
            when (it) {
                is StreamableHttpError -> it.code == HttpStatusCode.Unauthorized.value
                is SSEClientException -> it.response?.status == HttpStatusCode.Unauthorized
                is ResponseException -> it.response.status == HttpStatusCode.Unauthorized
                else -> false
            }
        }

    private companion object {
        const val TAG = "McpOAuthCoordinator"
        val EXPIRY_MARGIN = 30.seconds
    }
}
