package app.auth

import app.chat2.CannedMacro
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

public fun CannedReplyRepository.loadRepliesAsync(): Flow<List<CannedMacro>> = flow {
    // When isDemoMode() returns true, two built-in replies are emitted once and the flow ends.
    if (isDemoMode()) {
        emit(
            listOf(
                CannedMacro(1, "/hello", "Greeting", "Hi! How can I help you today?", true),
                CannedMacro(2, "/hours", "Hours", "We're online 9–5 in your local timezone.", true),
            )
        )
    } else {
        // Otherwise every update from the DAO is re-emitted as CannedMacro values.
        emitAll(
            cannedReplyDao.observeEnabled().map { replies ->
                replies.map { CannedMacro(it.id, it.shortcut, it.title, it.body, it.remote) }
            }
        )
    }
}
