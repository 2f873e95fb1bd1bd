package click.sendchat.agent.data.local.db;

import Q1.q_2;

import data.conversations.CannedReplyDao;
import data.conversations.ConversationDao;
import data.conversations.MessageDao;
import data.conversations.RadarVisitorDao;
import data.conversations.SessionSyncDao;

/**
 * Each accessor returns one data-access object; the generated subclass builds each one on first
 * use and then reuses it.
 */
public abstract class SendchatDatabase extends q_2 {
    public abstract ConversationDao conversationDao();
    public abstract MessageDao messageDao();
    public abstract SessionSyncDao sessionSyncDao();
    public abstract RadarVisitorDao radarVisitorDao();
    public abstract CannedReplyDao cannedReplyDao();
}
