/*
 * Draws a read-only field showing OptionLabels.labelFor(label), with a menu below it whose
 * visibility comes from selectedOption and enabled. It uses the s0_2 receiver for focus, the
 * expansion toggle and the menu call. When enabled, modifiers built from the scope are chained
 * onto the field. When disabled, the field gets none of them and the menu never shows. Option
 * clicks go to onOptionSelected through SectionContent, and dismissal goes to a cached
 * StateActions built on selectedOption.
 */
package app.settings

import D0.z0

import O.C2_2
import O.D2_2
import O.T_2
import O.V_2
import O.X1_2
import O.e2_2
import O.s0_2
import O.v0_2

import S.X_2

import callbacks.Callbacks
import dropdown.TrailingIconContent
import options.OptionLabels
import sections.SectionContent
import sections.StateActions

// Content of an exposed dropdown menu box: a read-only text field plus its menu.
class WorkspaceDropdown(
    val label: String,
    val enabled: Boolean,
    val selectedOption: X_2,
    val onOptionSelected: b4.c_2,
) : b4.f_2 {
    override fun b(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val scope = receiver as s0_2
        val composer = composerArg as S.p
        val changed = (changedArg as Number).toInt()
        // When bits 6 of changed are clear, the scope is checked with composer.f, or with
        // composer.h if bit 8 is set. The check adds 4 when it is true and 2 otherwise.
        val dirty = if ((changed and 6) == 0) {
            changed or (if (if ((changed and 8) == 0) composer.f(scope) else composer.h(scope)) 4 else 2)
        } else {
            changed
        }
        if ((dirty and 0x13) == 18 && composer.x()) {
            composer.K()
        } else {
            val text = OptionLabels.labelFor(label)
            var anchorModifier: e0.p = e0.m_2.a
            val focusModifier = androidx.compose.ui.focus.a_2.a(anchorModifier, scope.a)
            // The z0 toggle and the two modifiers built on it are added only here. A disabled
            // field keeps the bare e0.m_2.a anchor, combined only with focus and c_2.a.
            if (enabled) {
                val expandedState = scope.g
                val onExpandedChange = scope.h
                val editable = scope.b
                val menuToggle = z0(2, expandedState, onExpandedChange, editable)
                val pointerModifier = w0.v_2.a(anchorModifier, menuToggle, v0_2(menuToggle, null))
                val toggleText = scope.e
                val keyboard = scope.f
                val expandedText = scope.c
                val collapsedText = scope.d
                anchorModifier = J0.l_2.a(pointerModifier, false,
                    A.X_2(editable, expandedText, collapsedText, toggleText, menuToggle, keyboard))
            }
            val fieldModifier = focusModifier.k(anchorModifier).k(androidx.compose.foundation.layout.c_2.a)
            val shape = (composer.k(D2_2.a) as C2_2).b
            val colors = X1_2.c(0L, 0L, 0L, (composer.k(V_2.a) as T_2).a, 0L, 0L, composer, 2147481599)
            composer.Q(-1348053050)
            // composer.G() is compared with the S.l_2.a sentinel. A new Callbacks(11) is built and
            // stored through a0 only on that match, so later passes reuse the stored instance.
            var cachedOnValueChange = composer.G()
            val empty = S.l_2.a
            if (cachedOnValueChange === empty) {
                cachedOnValueChange = Callbacks(11)
                composer.a0(cachedOnValueChange)
            }
            val onValueChange = cachedOnValueChange as b4.c_2
            composer.p(false)
            val labelContent = SettingsComposables.dropdownLabel
            val expanded = selectedOption
            e2_2.a(text, onValueChange, fieldModifier, enabled, true, null, labelContent, null, null,
                a0.f_2.b(1772545522, TrailingIconContent(expanded, enabled), composer), null, false,
                null, null, null, false, 0, 0, shape, colors, composer, 806903856, 0, 2096544)
            // The menu shows only when the Boolean from selectedOption is true and enabled is
            // true, so a disabled dropdown stays closed even if that value is true.
            val showMenu = expanded.getValue() as Boolean && enabled
            composer.Q(-1348032648)
            var cachedOnDismiss = composer.G()
            if (cachedOnDismiss === empty) {
                cachedOnDismiss = StateActions(expanded, 15)
                composer.a0(cachedOnDismiss)
            }
            val onDismissRequest = cachedOnDismiss as b4.a_2
            composer.p(false)
            // The final argument carries bit 2 of dirty up into 0x70 and keeps 6. For example,
            // dirty 4 gives 6 or 32 = 38, and dirty 2 gives 6 or 16 = 22.
            scope.a(showMenu, onDismissRequest, null, null, false, null, 0L, 0.0f, 0.0f,
                a0.f_2.b(1138260985, SectionContent(5, onOptionSelected, expanded), composer), composer,
                48, 6 or ((dirty shl 3) and 0x70))
        }
        return O3.B_2.a
    }
}
