package app.auth

/** Result of [AuthRepository.signIn]: [SuccessResult] or [SearchError]. */
sealed interface LoginOutcome

data object SuccessResult : LoginOutcome
