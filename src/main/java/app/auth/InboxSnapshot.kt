/*
 * Bundles an inbox's conversations with flags for sample data, archive access and blocking.
 */
package app.auth

import app.chat2.Conversation

public data class InboxSnapshot(
    val conversations: List<Conversation>,
    val usingSampleData: Boolean,
    val archiveAvailable: Boolean,
    val canBlock: Boolean,
)
