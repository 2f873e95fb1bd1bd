package app.auth

/** Result of [AuthRepository.updateNotificationPrefs]: [SavedState], [ErrorResult] or the objects below. */
sealed interface NotificationPrefsOutcome

/** The server has no preferences endpoint; the values stay on this device. */
data object SavedOnDevice : NotificationPrefsOutcome

/** No session (sample preview); the values stay on this device. */
data object SampleSaved : NotificationPrefsOutcome
