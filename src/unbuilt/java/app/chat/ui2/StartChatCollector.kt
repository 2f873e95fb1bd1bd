/*
 * Publishes each non-null session from the session store to stateFlow, skipping sessions still
 * waiting on two-factor completion.
 */
package app.chat.ui2

private suspend fun startChatCollector(viewModel: ChatViewModel) {
    viewModel.authRepository.sessionStore.channel.collect { session ->
        if (session != null && !session.isTwoFactorPending) {
            viewModel.stateFlow.value = session
        }
    }
}
