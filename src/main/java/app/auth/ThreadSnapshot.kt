package app.auth

import app.chat2.ChatMessage
import app.chat2.Conversation

/** State of one conversation thread: the conversation, its messages and paging and typing flags. */
data class ThreadSnapshot(
    val conversation: Conversation?,
    val messages: List<ChatMessage>,
    val hasOlder: Boolean,
    val peerTyping: Boolean
)
