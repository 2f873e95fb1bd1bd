package app.demo

import app.chat2.ChatMessage
import app.chat2.Conversation
import app.chat2.LiveVisitor

/**
 * The demo data the repositories' demo branches read. Demo mode is always off (every
 * repository's isDemoMode() returns false) and the app bundles no sample rows, so each
 * list is empty.
 */
object DemoData {
    fun inboxConversations(): List<Conversation> = emptyList()

    fun archivedConversations(): List<Conversation> = emptyList()

    fun messagesFor(conversationId: String): List<ChatMessage> = emptyList()

    fun radarVisitors(): List<LiveVisitor> = emptyList()
}
