package app.auth

/** Result of [WidgetCodeLoader.loadWidgetCode]: [LoadedState], [ErrorState] or the objects below. */
sealed interface WidgetState

data object NotAvailableState : WidgetState

data object SessionExpiredState : WidgetState
