package app.auth

/** Result of [AuthRepository.signIn]: [SuccessResult] or [LoginError]. */
sealed interface LoginOutcome

data object SuccessResult : LoginOutcome
