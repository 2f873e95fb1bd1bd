/*
 * Declares the Room database over five entity tables and exposes one abstract accessor per DAO.
 * Room supplies the concrete subclass, which builds the DAOs.
 */
package click.sendchat.agent.data.local.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import data.conversations.CannedReplyDao;
import data.conversations.ConversationDao;
import data.conversations.MessageDao;
import data.conversations.RadarVisitorDao;
import data.conversations.SessionSyncDao;

/**
 * Schema version 1 with schema export disabled. A change to any listed entity needs a version bump
 * and a migration, or Room rejects the existing file.
 */
@Database(
    entities = {
        ConversationEntity.class,
        MessageEntity.class,
        SessionSyncEntity.class,
        RadarVisitorEntity.class,
        CannedReplyEntity.class,
    },
    version = 1,
    exportSchema = false
)
public abstract class SendchatDatabase extends RoomDatabase {
    public abstract ConversationDao conversationDao();
    public abstract MessageDao messageDao();
    public abstract SessionSyncDao sessionSyncDao();
    public abstract RadarVisitorDao radarVisitorDao();
    public abstract CannedReplyDao cannedReplyDao();
}
