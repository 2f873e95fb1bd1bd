/*
 * Chat item wrapping a ChatMessage and whether to show its time.
 */
package app.chat.model

import app.chat2.ChatMessage

data class Bubble(val message: ChatMessage, val showTime: Boolean) : ChatItem()
