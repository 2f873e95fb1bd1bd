package app.chat.model

/** One row of the chat list: a message [Bubble] or a [DaySeparator]. */
sealed class ChatItem
