package app.auth

/**
 * A failed chat or canned-reply request; the message is the text to show.
 */
internal class ChatException(message: String) : RuntimeException(message)
