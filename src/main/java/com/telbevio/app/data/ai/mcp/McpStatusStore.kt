/*
 * Keeps the latest status of every MCP server by id, for callers to read or observe.
 */
package com.telbevio.app.data.ai.mcp

import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class McpStatusStore {
    private val _statuses = MutableStateFlow<Map<Uuid, McpStatus>>(emptyMap())
    val statuses: StateFlow<Map<Uuid, McpStatus>> = _statuses.asStateFlow()

    fun update(id: Uuid, status: McpStatus) {
        _statuses.update { it + (id to status) }
    }
}
