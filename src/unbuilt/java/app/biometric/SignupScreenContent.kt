/*
 * Lays out the signup screen inside the padding it receives: an outer column holds the logo, title
 * and subtitle, a card with SignupFormContent, and a footer row with a prompt and a button. The
 * state and form callbacks are passed straight through to SignupFormContent; onFooter is the only
 * callback used here. Both the column and the row are emitted with the same node sequence and
 * reuse the setter values. Because the row is nested inside the column, the two closing calls at
 * the end must stay in that order.
 */
package app.biometric

import O.C2_2
import O.C3_2
import O.D2_2
import O.D3_2
import O.T_2
import O.c1_2
import O.e3_2
import O.v3_2
import S.X_2
import androidx.fragment.app.C0_2
import app.logo.AppLogo
import ui.layout.V_2

/**
 * The signup screen body: a scrolling gradient column with the header, the form card and
 * the sign-in footer.
 */
class SignupScreenContent(
    val colors: T_2,
    val state: SignUpUiState,
    val onName: (String) -> Unit,
    val onEmail: (String) -> Unit,
    val onPassword: (String) -> Unit,
    val onConfirm: (String) -> Unit,
    val onWorkspace: (String) -> Unit,
    val onSubmit: () -> Unit,
    val showPassword: X_2,
    val onFooter: () -> Unit,
) : Function3<V_2, S.p, Int, Unit> {
    override fun invoke(padding: V_2, composer: S.p, changed: Int) {
        // When bits 1 and 2 of changed are clear, padding is checked and 4 or 2 is added. For
        // example, changed 16 with the check false gives dirty 18, which can meet the skip test
        // below; a set bit 0 (dirty 19) always renders.
        val dirty = if ((changed and 6) == 0) changed or (if (composer.f(padding)) 4 else 2) else changed
        if ((dirty and 0x13) == 18 && composer.x()) {
            composer.K()
        } else {
            val modifier = e0.m_2.a
            val fillMaxSize = androidx.compose.foundation.layout.c_2.b
            // Two gradient stops: the first is derived from colors.c and 0.55f through l0.u_2.b,
            // the second is colors.n.
            val gradientColors = listOf(
                l0.u_2(l0.u_2.b(0.55f, colors.c)),
                l0.u_2(colors.n)
            )
            // The chain starts from fillMaxSize, adds the gradient brush, then the received
            // padding, and is passed to f2.f_2.D with the value from f2.f_2.r(composer).
            val scrolling = f2.f_2.D(
                y.b_2.g(
                    androidx.compose.foundation.layout.b_2.f(
                        androidx.compose.foundation.a_2.a(fillMaxSize, i3.g_2.x(gradientColors)),
                        padding
                    )
                ),
                f2.f_2.r(composer)
            )
            // 24f is passed to b_2.h alongside 32f and reused for the spacer before the card, so
            // changing it moves both.
            val spacing = 24f
            val content = androidx.compose.foundation.layout.b_2.h(scrolling, spacing, 32f)
            val columnPolicy = y.q_2.a(y.j.e, e0.b_2.q, composer, 54)
            val columnHash = composer.P
            val columnLocals = composer.m()
            val columnModifier = e0.a_2.c(composer, content)
            val constructor = C0.j.b
            // Emits the outer column node.
            composer.U()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.d0()
            }
            // The setter values are kept in locals so the footer row node reuses them in the same
            // order.
            val setMeasurePolicy = C0.j.f
            S.d_2.R(composer, setMeasurePolicy, columnPolicy)
            val setLocals = C0.j.e
            S.d_2.R(composer, setLocals, columnLocals)
            val setHash = C0.j.g
            if (composer.O || composer.G() != columnHash) {
                C0_2.t(columnHash, composer, columnHash, setHash)
            }
            val setModifier = C0.j.d
            S.d_2.R(composer, setModifier, columnModifier)
            // Header sequence: 64f logo, 18f gap, title in colors.a, 8f gap, then subtitle in
            // colors.s with alignment W0.i_2(3).
            AppLogo.Logo(null, 64f, composer, 48, 1)
            y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, 18f))
            val typography = D3_2.a
            val titleStyle = (composer.k(typography) as C3_2).e
            v3_2.b(
                "Create your account", null, colors.a, 0L, null, 0L, null, 0L, 0, false, 0, 0, titleStyle,
                composer, 6, 0, 65530
            )
            y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, 8f))
            val subtitleStyle = (composer.k(typography) as C3_2).j
            val subtitleAlign = W0.i_2(3)
            v3_2.b(
                "Set up your Parleo workspace and start answering visitors.", null, colors.s, 0L, null, 0L,
                subtitleAlign, 0L, 0, false, 0, 0, subtitleStyle, composer, 6, 0, 65018
            )
            y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, spacing))
            val fillMaxWidth = androidx.compose.foundation.layout.c_2.a
            val cardShape = (composer.k(D2_2.a) as C2_2).d
            val form = a0.f_2.b(
                595563491,
                SignupFormContent(
                    state, onName, onEmail, onPassword, onConfirm, onWorkspace, onSubmit, colors, showPassword
                ),
                composer
            )
            // The card uses fillMaxWidth, theme shape d and colors.p, and the form is its only
            // content.
            e3_2.a(fillMaxWidth, cardShape, colors.p, 0L, 1f, 2f, form, composer, 12804102, 72)
            y.b_2.a(composer, androidx.compose.foundation.layout.c_2.c(modifier, 12f))
            val rowAlignment = e0.b_2.n
            // Footer row aligned with e0.b_2.n; its node is opened with the same constructor as
            // the column.
            val rowPolicy = ui.layout.Z_2.b(y.j.a, rowAlignment, composer, 48)
            val rowHash = composer.P
            val rowLocals = composer.m()
            val rowModifier = e0.a_2.c(composer, modifier)
            // Emits the footer row node.
            composer.U()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.d0()
            }
            S.d_2.R(composer, setMeasurePolicy, rowPolicy)
            S.d_2.R(composer, setLocals, rowLocals)
            if (composer.O || composer.G() != rowHash) {
                C0_2.t(rowHash, composer, rowHash, setHash)
            }
            S.d_2.R(composer, setModifier, rowModifier)
            val footerStyle = (composer.k(typography) as C3_2).k
            v3_2.b(
                "Already have an account?", null, colors.s, 0L, null, 0L, null, 0L, 0, false, 0, 0, footerStyle,
                composer, 6, 0, 65530
            )
            // The footer button is disabled while state.loading is true, matching the form fields
            // and submit button.
            val enabled = !state.loading
            val footerContent = SignupComposables.footerButtonContent
            c1_2.j(onFooter, null, enabled, null, null, null, footerContent, composer, 805306368, 506)
            // The first p(true) closes the footer row and the second closes the outer column,
            // mirroring the two composer.U() calls.
            composer.p(true)
            composer.p(true)
        }
    }
}
