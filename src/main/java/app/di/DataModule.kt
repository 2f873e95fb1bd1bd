/*
 * Supplies the whole app component with one shared JSON codec and one Room database over the file
 * sendchat.db. Every DAO provider below takes that single database and asks it for its DAO, so all
 * injected DAOs read and write the same file.
 */
package app.di

import android.content.Context
import androidx.room.Room
import click.sendchat.agent.data.local.db.SendchatDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import data.conversations.CannedReplyDao
import data.conversations.ConversationDao
import data.conversations.MessageDao
import data.conversations.RadarVisitorDao
import data.conversations.SessionSyncDao
import javax.inject.Singleton
import kotlinx.serialization.json.Json

/** The JSON codec, the Room cache "sendchat.db" and its DAOs. */
@Module
@InstallIn(SingletonComponent::class)
object DataModule {
    @Provides
    @Singleton
    fun json(): Json = Json {
        // Keys in incoming JSON that the target model does not declare are skipped instead of
        // failing the decode.
        ignoreUnknownKeys = true
        // Properties still holding their default values are written out when encoding instead of
        // being dropped.
        encodeDefaults = true
    }

    /**
     * This is scoped as a singleton, so the whole component shares this one database instance.
     */
    @Provides
    @Singleton
    fun database(@ApplicationContext context: Context): SendchatDatabase =
        Room.databaseBuilder(context, SendchatDatabase::class.java, "sendchat.db").build()

    /**
     * This provider and those below are unscoped, so each injection calls the DAO getter again on
     * the shared database.
     */
    @Provides
    fun conversationDao(database: SendchatDatabase): ConversationDao = database.conversationDao()

    @Provides
    fun messageDao(database: SendchatDatabase): MessageDao = database.messageDao()

    @Provides
    fun sessionSyncDao(database: SendchatDatabase): SessionSyncDao = database.sessionSyncDao()

    @Provides
    fun radarVisitorDao(database: SendchatDatabase): RadarVisitorDao = database.radarVisitorDao()

    @Provides
    fun cannedReplyDao(database: SendchatDatabase): CannedReplyDao = database.cannedReplyDao()
}
