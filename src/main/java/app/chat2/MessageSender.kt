package app.chat2

/** Who wrote a chat message. */
enum class MessageSender { Agent, Visitor, System }
