package app.chat.model

/** Result of the app update check that asks the agent to update: [OptionalUpdate] or [RequiredUpdate]. */
sealed interface UpdateStatus
