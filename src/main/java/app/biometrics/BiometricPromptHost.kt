package app.biometrics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import biometric.AuthResult
import biometric.BiometricPromptRequest
import biometric2.showBiometricPrompt

/**
 * Shows the prompt for each new request and hands its one result to onResult. A null request
 * shows nothing; leaving composition closes a prompt still open.
 */
@Composable
fun BiometricPromptHost(request: BiometricPromptRequest?, onResult: (AuthResult) -> Unit) {
    val context = LocalContext.current
    val currentOnResult by rememberUpdatedState(onResult)
    LaunchedEffect(request) {
        showBiometricPrompt(request, context) { currentOnResult(it) }
    }
}
