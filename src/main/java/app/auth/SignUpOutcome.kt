package app.auth

/** Result of [AuthRepository.signUp]: [SignedUp] or [FailedState]. */
sealed interface SignUpOutcome

data object SignedUp : SignUpOutcome
