package app.chat.model

/** The inbox filter chips: unassigned, mine, all active, archived. */
enum class InboxFilter { ACTIVE_UNASSIGNED, MINE, ACTIVE_ALL, ARCHIVED }
