/*
 * Builds the signup form column: five text fields bound to SignUpUiState and its callbacks, an
 * optional error line, the terms text and the submit button. Every field and the button are
 * disabled while state.loading is true. The same flag switches the button body to a spinner
 * through SignupActionContent kind 0. The showPassword holder is read for both password fields, so
 * its value masks or reveals them together. Per-field errors are read from state.fieldErrors by
 * FieldKey.
 */
package app.biometric

import E.f0_2
import E.g0_2
import O.C2_2
import O.C3_2
import O.D2_2
import O.D3_2
import O.D_2
import O.T_2
import O.c1_2
import O.v3_2
import R0.H_2
import R0.u_2
import S.X_2
import androidx.fragment.app.C0_2
import app.chat.model.FieldKey
import app.form.FormFields

/**
 * The signup form fields, error text, terms and submit button.
 */
class SignupFormContent(
    val state: SignUpUiState,
    val onName: (String) -> Unit,
    val onEmail: (String) -> Unit,
    val onPassword: (String) -> Unit,
    val onConfirm: (String) -> Unit,
    val onWorkspace: (String) -> Unit,
    val onSubmit: () -> Unit,
    val colors: T_2,
    val showPassword: X_2,
) : Function2<S.p, Int, Unit> {
    override fun invoke(composer: S.p, changed: Int) {
        // Skips only when changed masked with 3 equals 2 and composer.x() holds. For example,
        // changed 2 can skip, while 0 or 3 always renders.
        if ((changed and 3) == 2 && composer.x()) {
            composer.K()
        } else {
            val modifier = e0.m_2.a
            val padded = androidx.compose.foundation.layout.b_2.g(modifier, 20f)
            // Column arranged with y.j.c and e0.b_2.p, inside 20f padding.
            val measurePolicy = y.q_2.a(y.j.c, e0.b_2.p, composer, 0)
            val hash = composer.P
            val locals = composer.m()
            val materialized = e0.a_2.c(composer, padded)
            val constructor = C0.j.b
            // Emits the column node that holds the form.
            composer.U()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.d0()
            }
            S.d_2.R(composer, C0.j.f, measurePolicy)
            S.d_2.R(composer, C0.j.e, locals)
            val setHash = C0.j.g
            if (composer.O || composer.G() != hash) {
                C0_2.t(hash, composer, hash, setHash)
            }
            S.d_2.R(composer, C0.j.d, materialized)
            val fieldErrors = state.fieldErrors
            val nameError = fieldErrors[FieldKey.Name]
            // Computed once and reused for every field and the submit button, so loading disables
            // the whole form.
            val enabled = !state.loading
            val nameKeyboard = g0_2(0, 6, 118)
            FormFields.FormTextField(
                state.name, onName, "Full name", nameError, enabled, nameKeyboard, null, null, null, null,
                composer, 196992, 960
            )
            val emailError = fieldErrors[FieldKey.Email]
            val emailKeyboard = g0_2(6, 6, 115)
            FormFields.FormTextField(
                state.email, onEmail, "Email", emailError, enabled, emailKeyboard, null, null, null, null,
                composer, 196992, 960
            )
            val passwordError = fieldErrors[FieldKey.Password]
            val revealPassword = showPassword.value as Boolean
            val plain = H_2.d
            // When revealPassword is true the shared H_2.d is used; otherwise a new u_2 is built
            // on each pass.
            val passwordTransformation = if (revealPassword) plain else u_2()
            val passwordKeyboard = g0_2(7, 6, 115)
            // Only the password field carries the VisibilityToggleContent built over showPassword.
            // The confirm field reads the same holder but has no toggle of its own.
            val visibilityToggle = a0.f_2.b(92753458, VisibilityToggleContent(showPassword, 1), composer)
            FormFields.FormTextField(
                state.password, onPassword, "Password", passwordError, enabled, passwordKeyboard,
                "At least 8 characters", passwordTransformation, null, visibilityToggle,
                composer, 805503360, 256
            )
            val confirmError = fieldErrors[FieldKey.PasswordConfirmation]
            // Makes the same choice as the password field with the condition written inverted, so
            // the two fields always agree.
            val confirmTransformation = if (!(showPassword.value as Boolean)) u_2() else plain
            val confirmKeyboard = g0_2(7, 6, 115)
            FormFields.FormTextField(
                state.passwordConfirmation, onConfirm, "Confirm password", confirmError, enabled, confirmKeyboard,
                null, confirmTransformation, null, null, composer, 196992, 832
            )
            val workspaceError = fieldErrors[FieldKey.WorkspaceName]
            val workspaceKeyboard = g0_2(0, 7, 118)
            // The keyboard's done action submits the form.
            composer.Q(-1680429733)
            // Keyed on onSubmit alone: a new SubmitAction is stored when the check reports true or
            // the slot holds S.l_2.a. Otherwise the stored action is reused across passes.
            val invalid = composer.f(onSubmit)
            var remembered = composer.G()
            if (invalid || remembered == S.l_2.a) {
                remembered = SubmitAction(onSubmit, 0)
                composer.a0(remembered)
            }
            val onDone = remembered as Function1<*, *>
            composer.p(false)
            // The remembered action is wrapped with f0_2 and passed only to the workspace field.
            val workspaceActions = f0_2(62, onDone)
            FormFields.FormTextField(
                state.workspaceName, onWorkspace, "Workspace / company name", workspaceError, enabled,
                workspaceKeyboard, null, null, workspaceActions, null, composer, 196992, 704
            )
            // This pair wraps the conditional, so p(false) runs whether or not error is null.
            composer.Q(-1680427537)
            val error = state.error
            if (error != null) {
                y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, 4f))
                // The message uses colors.w and typography k, after a 4f spacer.
                val errorColor = colors.w
                val errorStyle = (composer.k(D3_2.a) as C3_2).k
                v3_2.b(
                    state.error, null, errorColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, errorStyle,
                    composer, 0, 0, 65530
                )
            }
            composer.p(false)
            // Spacing below the fields: 12f before the terms, then 16f before the button.
            y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, 12f))
            FormFields.TermsText(0, composer)
            y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, 16f))
            val buttonModifier = androidx.compose.foundation.layout.c_2.c(
                androidx.compose.foundation.layout.c_2.a, 52f
            )
            val buttonShape = (composer.k(D2_2.a) as C2_2).c
            // Full-width 52f button whose onSubmit is the same callback the workspace field's done
            // action calls. Its body is SignupActionContent kind 0 with state and colors, which
            // shows a spinner while loading.
            c1_2.b(
                onSubmit,
                buttonModifier,
                enabled,
                buttonShape,
                D_2.a(colors.a, colors.b, composer),
                null,
                null,
                null,
                a0.f_2.b(-1049786295, SignupActionContent(0, state, colors), composer),
                composer,
                805306416,
                480
            )
            // Closes the column node opened by composer.U().
            composer.p(true)
        }
    }
}
