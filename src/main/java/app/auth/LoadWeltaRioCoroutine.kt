package app.auth

import data.model.CannedReply
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

public fun CannedReplyRepository.loadWeltaRio(): Flow<List<CannedReply>> = flow {
    // When ensureReady() returns true, two built-in replies are emitted once and the flow ends.
    if (ensureReady()) {
        emit(
            listOf(
                CannedReply(1, "/hello", "Greeting", "Hi! How can I help you today?", true),
                CannedReply(2, "/hours", "Hours", "We're online 9–5 in your local timezone.", true),
            )
        )
    } else {
        // Otherwise every update from the DAO is re-emitted as CannedReply values.
        emitAll(
            cannedReplyDao.observeEnabled().map { replies ->
                replies.map { CannedReply(it.id, it.shortcut, it.title, it.body, it.enabled) }
            }
        )
    }
}
