package app.auth

/** The inbox views the API serves; [apiValue] is the view name sent to it. */
enum class InboxSection(val apiValue: String) {
    Chats("chats"),
    Archive("archive"),
}
