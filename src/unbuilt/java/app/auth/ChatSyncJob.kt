/*
 * Applies forceRefresh as the DAO's enabled flag, then deletes the given conversations from the
 * DAO.
 */
package app.auth

import app.chat.ui.ChatUtils
import app.chat2.Conversation

class ChatSyncJob(
        private val repo: ConversationRepository,
        private val forceRefresh: Boolean,
        private val chats: List<Conversation>,
) {
    suspend fun run() {
        repo.conversationDao.setEnabled(forceRefresh)
        // An empty list makes no delete call.
        if (chats.isNotEmpty()) {
            repo.conversationDao.deleteConversations(chats.map { ChatUtils.toConversationEntity(it) })
        }
    }
}
