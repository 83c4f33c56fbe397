/*
 * Acts as a one-argument function whose behaviour is chosen by classId. When classId is 0, it
 * takes a Uuid and returns a new McpSession built from the held config. Any other value takes an
 * HttpRequestBuilder, adds the config's resolved headers to it and returns Unit.
 */
package com.telbevio.app.data.ai.mcp

import io.ktor.client.request.HttpRequestBuilder
import kotlin.uuid.Uuid

class McpSessionRegistryLambda(
    private val config: McpServerConfig,
    private val classId: Byte
) : Function1<Any?, Any> {

    /**
     * The registry argument is not kept, because only config and classId drive invoke.
     */
    constructor(registry: McpSessionRegistry, config: McpServerConfig, classId: Byte) : this(config, classId)

    /**
     * Defaults classId to 0, so this instance builds sessions.
     */
    constructor(config: McpServerConfig) : this(config, 0)

    override fun invoke(p1: Any?): Any {
        when (classId.toInt()) {
            0 -> {
                p1 as Uuid
                return McpSession(config)
            }
            1 -> {
                p1 as HttpRequestBuilder
                McpSessionRegistry.appendResolvedHeaders(p1, config)
                return Unit
            }
            else -> {
                p1 as HttpRequestBuilder
                McpSessionRegistry.appendResolvedHeaders(p1, config)
                return Unit
            }
        }
    }
}
