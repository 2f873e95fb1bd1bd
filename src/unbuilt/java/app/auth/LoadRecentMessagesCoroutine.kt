/*
 * Fetches a session's recent messages from the API client built from config, with page size
 * clamped to 1–50.
 */
package app.auth

import app.chat.ui.ApiClientFactory

public suspend fun ConversationRepository.loadRecentMessages(
    sessionId: String,
    pageSize: Int
): List<Message> {
        return ApiClientFactory
            .getApiFromSettings(config)
            .fetchMessages(sessionId, pageSize.coerceIn(1, 50))
    }
