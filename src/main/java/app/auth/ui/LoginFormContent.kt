/*
 * Draws the unlock form: an optional biometric button with a hint, then email and password fields,
 * an error line and the password sign-in button. Every value shown comes from the passed
 * LoginUiState, and every edit or tap goes out through a callback. The caller therefore owns the
 * state and must pass updated values back for the fields to change. While state.loading is true,
 * both buttons are disabled and the sign-in label becomes a spinner.
 */
package app.auth.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.ui.appTextFieldColors

@Composable
internal fun LoginFormContent(
    biometricAvailable: Boolean,
    state: LoginUiState,
    colors: ColorScheme,
    onUseBiometric: () -> Unit,
    onEmailChange: (String) -> Unit,
    onUnlock: () -> Unit,
    onPasswordChange: (String) -> Unit,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // When biometricAvailable is false, the whole biometric block is left out, including its
        // hint and its 16 dp trailing gap, so the email field comes first.
        if (biometricAvailable) {
            // Disabled while state.loading is true, the same as the password sign-in button below.
            Button(
                onClick = onUseBiometric,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !state.loading,
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.primary,
                    contentColor = colors.onPrimary,
                ),
            ) {
                Icon(
                    imageVector = Icons.Outlined.Fingerprint,
                    contentDescription = null,
                )
                Spacer(Modifier.width(8.dp))
                Text("Unlock with biometrics")
            }
            Spacer(Modifier.height(8.dp))
            Text(
                "Fingerprint, face, or your device screen lock. Password is never stored.",
                style = MaterialTheme.typography.bodySmall,
                color = colors.onSurfaceVariant,
            )
            Spacer(Modifier.height(16.dp))
        }

        // The email field stays enabled even during loading. ImeAction.Next sends the keyboard
        // action on to the next field.
        OutlinedTextField(
            state.email,
            onEmailChange,
            Modifier.fillMaxWidth(),
            enabled = true,
            label = { Text("Email") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            singleLine = true,
            shape = MaterialTheme.shapes.small,
            colors = appTextFieldColors(),
        )
        Spacer(Modifier.height(12.dp))
        // PasswordVisualTransformation masks the typed characters. The keyboard Done action calls
        // onUnlock directly, the same callback as the sign-in button's tap.
        OutlinedTextField(
            value = state.password,
            onValueChange = onPasswordChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = true,
            label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onUnlock() }),
            singleLine = true,
            shape = MaterialTheme.shapes.small,
            colors = appTextFieldColors(),
        )
        // The error text and its 12 dp gap are drawn only when state.error is non-null.
        if (state.error != null) {
            Spacer(Modifier.height(12.dp))
            Text(state.error, color = colors.error, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(20.dp))
        // With biometrics offered, this button uses the secondary colors, leaving the primary
        // colors to the biometric button. Without biometrics it takes the primary colors itself.
        Button(
            onClick = onUnlock,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (biometricAvailable) colors.secondary else colors.primary,
                contentColor = if (biometricAvailable) colors.onSecondary else colors.onPrimary,
            ),
            enabled = !state.loading,
            shape = MaterialTheme.shapes.medium,
        ) {
            // While loading, a 22 dp spinner replaces the label. Otherwise the label text depends
            // on state.loggedIn: true shows the password wording, false shows plain sign-in.
            if (state.loading) {
                CircularProgressIndicator(Modifier.size(22.dp), color = colors.onPrimary, strokeWidth = 2.dp)
            } else {
                Text(if (state.loggedIn) "Sign in with password" else "Sign in")
            }
        }
    }
}
