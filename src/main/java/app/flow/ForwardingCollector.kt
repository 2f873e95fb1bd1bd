package app.flow

import app.chat2.Conversation
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each upstream value on to downstream. kind 2 turns a conversation list into its unread
 * total (the inbox badge); any other kind forwards the value unchanged.
 */
internal class ForwardingCollector(
    private val downstream: FlowCollector<Any>,
    private val kind: Int,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        when (kind) {
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val conversations = value as List<Conversation>
                downstream.emit(conversations.sumOf { it.unreadCount })
            }
            else -> downstream.emit(value)
        }
    }
}
