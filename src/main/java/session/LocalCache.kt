package session

import click.sendchat.agent.data.local.db.SendchatDatabase
import javax.inject.Inject
import javax.inject.Singleton

/** The Room cache of conversations, messages, radar visitors and canned replies. */
@Singleton
class LocalCache @Inject constructor(private val database: SendchatDatabase) {
    /** Empties every table; call it off the main thread. */
    fun clearLocalCache() {
        database.clearAllTables()
    }
}
