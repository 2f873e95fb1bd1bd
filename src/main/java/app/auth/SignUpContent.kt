/*
 * Draws the sign-up screen from a SignUpUiState and reports each edit and tap through callbacks.
 * It keeps no form state of its own apart from the passwordVisible flag, which the caller owns.
 * SignUpContent lays out the header, the card and the sign-in footer, and passes the state and
 * callbacks on to SignUpForm. SignUpForm renders one FormTextField per FieldKey and shows a
 * field's error from fieldErrors and a general error below the fields. The loading flag disables
 * the inputs and both buttons at once, and submitting can come from the button or from the
 * keyboard's done action.
 */
package app.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.FormTextField
import app.TermsText
import app.biometric.SignUpUiState
import app.chat.model.FieldKey

/**
 * The sign-up screen body: a scrolling gradient column with the header, the form card and the
 * sign-in footer.
 */
@Composable
fun SignUpContent(
    padding: PaddingValues,
    colors: ColorScheme,
    state: SignUpUiState,
    onName: (String) -> Unit,
    onEmail: (String) -> Unit,
    onPassword: (String) -> Unit,
    onPasswordConfirmation: (String) -> Unit,
    onWorkspaceName: (String) -> Unit,
    onSubmit: () -> Unit,
    passwordVisible: MutableState<Boolean>,
    onSignIn: () -> Unit,
) {
    val typography = MaterialTheme.typography
    // The same value sets the gap above the form card.
    val spacing = 24.dp
    // Modifier order matters here. The gradient is drawn before the scaffold padding and IME
    // padding are applied, so it fills the area behind them. The inner padding comes after
    // verticalScroll, so it scrolls with the content instead of framing it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(colors.primaryContainer.copy(alpha = 0.55f), colors.background)))
            .padding(padding)
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = spacing, vertical = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Create your account", color = colors.primary, style = typography.headlineMedium)
        Spacer(Modifier.height(8.dp))
        // Centred, because this line can wrap under the one-line title.
        Text(
            "Set up your Parleo workspace and start answering visitors.",
            color = colors.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = typography.bodyLarge,
        )
        Spacer(Modifier.height(spacing))
        // The form card fills the width left inside the horizontal padding.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            color = colors.surface,
            tonalElevation = 1.dp,
            shadowElevation = 2.dp,
        ) {
            // Arguments are positional, so their order must follow SignUpForm's parameter list.
            // Swapping two of the five String callbacks would still compile but would wire an edit
            // to the wrong field.
            SignUpForm(
                state, onName, onEmail, onPassword, onPasswordConfirmation, onWorkspaceName, onSubmit, colors,
                passwordVisible,
            )
        }
        Spacer(Modifier.height(12.dp))
        // Centres the prompt text vertically against the taller text button.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Already have an account?", color = colors.onSurfaceVariant, style = typography.bodyMedium)
            // The footer button is disabled while loading, like the form.
            TextButton(onClick = onSignIn, enabled = !state.loading) { Text("Sign in") }
        }
    }
}

/**
 * The sign-up form fields, error text, terms and submit button.
 */
@Composable
private fun SignUpForm(
    state: SignUpUiState,
    onName: (String) -> Unit,
    onEmail: (String) -> Unit,
    onPassword: (String) -> Unit,
    onPasswordConfirmation: (String) -> Unit,
    onWorkspaceName: (String) -> Unit,
    onSubmit: () -> Unit,
    colors: ColorScheme,
    passwordVisible: MutableState<Boolean>,
) {
    // Inner padding separates the fields from the card's edge.
    Column(Modifier.padding(20.dp)) {
        // Each lookup gives null for a field with no error, and the field then shows none.
        val fieldErrors = state.fieldErrors
        // The same flag disables every field and the submit button while loading.
        val enabled = !state.loading
        // Each field gets its value, its change callback, a label, its error and the shared
        // enabled flag in that order. imeAction Next moves focus on to the following field.
        FormTextField(
            state.name, onName, "Full name", fieldErrors[FieldKey.Name], enabled,
            KeyboardOptions(capitalization = KeyboardCapitalization.None, imeAction = ImeAction.Next),
        )
        // The email keyboard type only changes the keyboard layout; it checks nothing.
        FormTextField(
            state.email, onEmail, "Email", fieldErrors[FieldKey.Email], enabled,
            KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
        )
        // Both password fields reveal or hide together.
        val transformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation()
        // The eight-character hint is fixed text and is not checked here. A short password shows
        // an error only when fieldErrors holds one for Password.
        FormTextField(
            state.password, onPassword, "Password", fieldErrors[FieldKey.Password], enabled,
            KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            supportingText = "At least 8 characters",
            visualTransformation = transformation,
            trailingIcon = {
                IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                    // The icon shows the action a tap will take: VisibilityOff while the passwords
                    // are shown, Visibility while they are hidden. Writing passwordVisible
                    // recomposes both fields because the flag is read above.
                    Icon(
                        if (passwordVisible.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                        contentDescription = if (passwordVisible.value) "Hide password" else "Show password",
                    )
                }
            },
        )
        // The confirm field has no toggle or hint of its own. A mismatch shows only through
        // fieldErrors for PasswordConfirmation.
        FormTextField(
            state.passwordConfirmation, onPasswordConfirmation, "Confirm password",
            fieldErrors[FieldKey.PasswordConfirmation], enabled,
            KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            visualTransformation = transformation,
        )
        // The keyboard's done action submits the form.
        FormTextField(
            state.workspaceName, onWorkspaceName, "Workspace / company name", fieldErrors[FieldKey.WorkspaceName],
            enabled,
            KeyboardOptions(capitalization = KeyboardCapitalization.None, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onSubmit() }),
        )
        // The 4dp gap appears only with the error, so the layout does not shift when there is none.
        val error = state.error
        if (error != null) {
            Spacer(Modifier.height(4.dp))
            // A general error that belongs to no single field, drawn in the theme's error colour.
            Text(error, color = colors.error, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(12.dp))
        // The terms text sits between the last field and the submit button.
        TermsText()
        Spacer(Modifier.height(16.dp))
        // The fixed 52 dp height keeps the button the same size whether it shows the label or the
        // 22 dp spinner.
        Button(
            onClick = onSubmit,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = enabled,
            shape = MaterialTheme.shapes.medium,
            colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = colors.onPrimary),
        ) {
            // While loading, a progress indicator replaces the label.
            if (state.loading) {
                // Drawn in onPrimary, the colour of the label it replaces.
                CircularProgressIndicator(Modifier.size(22.dp), color = colors.onPrimary, strokeWidth = 2.dp)
            } else {
                // The label shows whenever loading is false, including after an error.
                Text("Create account")
            }
        }
    }
}
