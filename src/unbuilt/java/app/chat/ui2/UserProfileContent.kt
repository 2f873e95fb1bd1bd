/*
 * Builds the bottom area of a conversation. An optional action row for a message comes first, then
 * a row holding the text field, an action icon, an optional options button with its dropdown, and
 * a send button. Every value arrives through the constructor and every change leaves through a
 * callback. The only thing kept between passes is the default colour sets, cached on the colour
 * scheme object. The options button and its dropdown exist only when at least one option is
 * visible, and the send button's enabled state and icon follow text and isSending.
 */
package app.chat.ui2

import I.v0_2
import I.w0_2
import O.N0_2
import O.c1_2
import O.h3_2
import O.q3_2
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.fragment.app.C0_2
import app.mapper.UiHelpers
import app.chat2.ChatMessage

/**
 * menuExpanded and every other flag are plain values read during invoke, so nothing here changes
 * them. The caller must supply a new instance after onMenuClick, onMenuDismiss or onTextChange for
 * the UI to change.
 */
class UserProfileContent(
    val message: ChatMessage?,
    val messageLabel: String,
    val onMessageClick: b4.a_2,
    val text: String,
    val onTextChange: b4.c_2,
    val onActionClick: b4.a_2,
    val firstOptionVisible: Boolean,
    val secondOptionVisible: Boolean,
    val isSending: Boolean,
    val onSendClick: b4.a_2,
    val onMenuClick: b4.a_2,
    val menuButtonDisabled: Boolean,
    val menuExpanded: Boolean,
    val onMenuDismiss: b4.a_2,
    val onFirstOption: b4.a_2,
    val toggleOptionChecked: Boolean,
    val onToggleOption: b4.a_2,
    val onSecondOption: b4.a_2
) : b4.e_2 {

    /**
     * o must be an S.p and o1 a Number. When the two low bits of o1 equal 2 and composer.x()
     * returns true, only composer.K() runs. Either way the result is O3.B_2.a.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        val composer = o as S.p
        if (((o1 as Number).toInt() and 3) == 2 && composer.x()) {
            composer.K()
        } else {
            val modifier = e0.m_2.a
            val fillMaxWidth = androidx.compose.foundation.layout.c_2.a

            // Outer column
            val columnPolicy = y.q_2.a(y.j.c, e0.b_2.p, composer, 0)
            val columnKeyHash = composer.P
            val columnLocals = composer.m()
            val columnModifier = e0.a_2.c(composer, fillMaxWidth)
            val nodeFactory = C0.j.b
            // The outer column, the input row and the options box all use the same start sequence.
            // Each goes through composer.U, then composer.l(nodeFactory) when composer.O is true
            // or composer.d0 otherwise, then the measure policy, locals, key hash and modifier.
            // Each start is matched by one composer.p(true) after its children.
            composer.U()
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.d0()
            }
            val setMeasurePolicy = C0.j.f
            S.d_2.R(composer, setMeasurePolicy, columnPolicy)
            val setLocals = C0.j.e
            S.d_2.R(composer, setLocals, columnLocals)
            val setKeyHash = C0.j.g
            if (composer.O || composer.G() != columnKeyHash) {
                C0_2.t(columnKeyHash, composer, columnKeyHash, setKeyHash)
            }
            val setModifier = C0.j.d
            S.d_2.R(composer, setModifier, columnModifier)

            composer.Q(944855938)
            val shownMessage = message
            // Copying message into a local allows the smart cast. With a null message no ActionRow
            // is drawn, but the composer.Q and composer.p(false) pair around this check is emitted
            // on both paths.
            if (shownMessage != null) {
                UiHelpers.ActionRow(shownMessage, messageLabel, onMessageClick, composer, 0)
            }
            composer.p(false)

            // Row with the input field and its buttons
            val padding = 8f
            // The row gets 8 of padding on both axes, its children are spaced 2 apart, and they
            // are centred on the vertical axis.
            val rowPadding = androidx.compose.foundation.layout.b_2.h(fillMaxWidth, padding, padding)
            val verticalCenter = e0.b_2.o
            val rowPolicy = ui.layout.Z_2.b(y.g_2(2f), verticalCenter, composer, 54)
            val rowKeyHash = composer.P
            val rowLocals = composer.m()
            val rowModifier = e0.a_2.c(composer, rowPadding)
            composer.U()
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.d0()
            }
            S.d_2.R(composer, setMeasurePolicy, rowPolicy)
            S.d_2.R(composer, setLocals, rowLocals)
            if (composer.O || composer.G() != rowKeyHash) {
                C0_2.t(rowKeyHash, composer, rowKeyHash, setKeyHash)
            }
            S.d_2.R(composer, setModifier, rowModifier)

            if (!(1.0f > 0.0)) {
                throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
            }
            // Weight 1.0 with fill true gives the text field the row width left over after the
            // unweighted icon buttons.
            val weight = LayoutWeightElement(1.0f, true)
            val placeholder = ConversationComposables.inputPlaceholder
            val roundedShape = D.e_2.a(24)
            val transparent = l0.u_2.f
            val colorSchemeLocal = O.V_2.a
            val focusedContainer = (composer.k(colorSchemeLocal) as O.T_2).H
            val unfocusedContainer = (composer.k(colorSchemeLocal) as O.T_2).H
            val cursor = (composer.k(colorSchemeLocal) as O.T_2).a
            val unspecified = l0.u_2.g
            val scheme = composer.k(colorSchemeLocal) as O.T_2
            var defaultColors = scheme.U
            composer.Q(27085453)
            // Default text field colors are built once and cached on the color scheme
            if (defaultColors == null) {
                defaultColors = h3_2(
                    O.V_2.c(scheme, 18),
                    O.V_2.c(scheme, 18),
                    l0.u_2.b(0.38f, O.V_2.c(scheme, 18)),
                    O.V_2.c(scheme, 18),
                    O.V_2.c(scheme, 39),
                    O.V_2.c(scheme, 39),
                    O.V_2.c(scheme, 39),
                    O.V_2.c(scheme, 39),
                    O.V_2.c(scheme, 26),
                    O.V_2.c(scheme, 2),
                    composer.k(w0_2.a) as v0_2,
                    O.V_2.c(scheme, 26),
                    O.V_2.c(scheme, 19),
                    l0.u_2.b(0.38f, O.V_2.c(scheme, 18)),
                    O.V_2.c(scheme, 2),
                    O.V_2.c(scheme, 19),
                    O.V_2.c(scheme, 19),
                    l0.u_2.b(0.38f, O.V_2.c(scheme, 18)),
                    O.V_2.c(scheme, 19),
                    O.V_2.c(scheme, 19),
                    O.V_2.c(scheme, 19),
                    l0.u_2.b(0.38f, O.V_2.c(scheme, 18)),
                    O.V_2.c(scheme, 2),
                    O.V_2.c(scheme, 26),
                    O.V_2.c(scheme, 19),
                    l0.u_2.b(0.38f, O.V_2.c(scheme, 18)),
                    O.V_2.c(scheme, 2),
                    O.V_2.c(scheme, 19),
                    O.V_2.c(scheme, 19),
                    l0.u_2.b(0.38f, O.V_2.c(scheme, 18)),
                    O.V_2.c(scheme, 19),
                    O.V_2.c(scheme, 19),
                    O.V_2.c(scheme, 19),
                    l0.u_2.b(0.38f, O.V_2.c(scheme, 18)),
                    O.V_2.c(scheme, 2),
                    O.V_2.c(scheme, 19),
                    O.V_2.c(scheme, 19),
                    l0.u_2.b(0.38f, O.V_2.c(scheme, 19)),
                    O.V_2.c(scheme, 19),
                    O.V_2.c(scheme, 19),
                    O.V_2.c(scheme, 19),
                    l0.u_2.b(0.38f, O.V_2.c(scheme, 19)),
                    O.V_2.c(scheme, 19)
                )
                // Storing the colours in scheme.U means the large constructor above runs only
                // while that field is null on this scheme instance. A different scheme object
                // builds its own set.
                scheme.U = defaultColors
            }
            composer.p(false)
            // Only a few slots differ from the defaults: both container colours come from
            // scheme.H, the cursor from scheme.a, and three slots get transparent. Every other
            // slot is unspecified.
            val textFieldColors = defaultColors.a(unspecified, unspecified, unspecified, unspecified, focusedContainer, unfocusedContainer, unspecified, unspecified, cursor, unspecified, transparent, transparent, transparent, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified, unspecified)
            // The field shows text and reports edits only through onTextChange, so typing shows up
            // only after the caller passes the new text back in.
            q3_2.a(text, onTextChange, weight, false, null, placeholder, null, null, null, 4, 0, roundedShape, textFieldColors, composer, 12582912)
            val actionIcon = ConversationComposables.actionIcon
            c1_2.f(onActionClick, null, false, null, actionIcon, composer, 196608, 30)

            composer.Q(-2133914121)
            // When both visibility flags are false, neither the options button nor its dropdown is
            // created, but the composer.Q and composer.p(false) pair is still emitted.
            if (firstOptionVisible || secondOptionVisible) {
                // Options button with its dropdown menu
                val boxPolicy = y.n_2.e(e0.b_2.d, false)
                val boxKeyHash = composer.P
                val boxLocals = composer.m()
                val boxModifier = e0.a_2.c(composer, modifier)
                composer.U()
                if (composer.O) {
                    composer.l(nodeFactory)
                } else {
                    composer.d0()
                }
                S.d_2.R(composer, setMeasurePolicy, boxPolicy)
                S.d_2.R(composer, setLocals, boxLocals)
                if (composer.O || composer.G() != boxKeyHash) {
                    C0_2.t(boxKeyHash, composer, boxKeyHash, setKeyHash)
                }
                S.d_2.R(composer, setModifier, boxModifier)
                // For example, isSending false with menuButtonDisabled false enables the button,
                // and either flag being true disables it.
                val menuButtonEnabled = !isSending && !menuButtonDisabled
                // The menu icon uses StateIconContent variant 0 driven by secondOptionVisible,
                // while the send icon further down uses variant 1 driven by isSending.
                val menuButtonIcon = a0.f_2.b(1189032356, StateIconContent(0, secondOptionVisible), composer)
                c1_2.f(onMenuClick, null, menuButtonEnabled, null, menuButtonIcon, composer, 196608, 26)
                val menuItems = a0.f_2.b(
                    691432156,
                    OptionsMenuContent(firstOptionVisible, onFirstOption, toggleOptionChecked, onToggleOption, secondOptionVisible, onSecondOption),
                    composer
                )
                // Whether the dropdown is open comes directly from menuExpanded. Its entries come
                // from OptionsMenuContent, which receives each option's visibility flag next to
                // its handler.
                O.m_2.a(menuExpanded, onMenuDismiss, null, 0L, null, null, null, 0L, 0.0f, 0.0f, menuItems, composer, 0)
                composer.p(true)
            }
            composer.p(false)

            // Send button
            val sendEnabled = !j4.j.Z(text) && !isSending
            val sendModifier = androidx.compose.foundation.layout.c_2.h(modifier, 48f)
            val circle = D.e_2.a
            val sendContainer = (composer.k(colorSchemeLocal) as O.T_2).a
            val sendContent = (composer.k(colorSchemeLocal) as O.T_2).b
            val sendDisabledContainer = (composer.k(colorSchemeLocal) as O.T_2).H
            val buttonScheme = composer.k(colorSchemeLocal) as O.T_2
            var defaultButtonColors = buttonScheme.Q
            // The button defaults are cached in scheme.Q the same way the text field colours are
            // cached in scheme.U, and are built only while that field is null.
            if (defaultButtonColors == null) {
                defaultButtonColors = N0_2(
                    O.V_2.c(buttonScheme, 26),
                    O.V_2.a(buttonScheme, O.V_2.c(buttonScheme, 26)),
                    l0.u_2.b(0.12f, O.V_2.c(buttonScheme, 18)),
                    l0.u_2.b(0.38f, O.V_2.c(buttonScheme, 18))
                )
                buttonScheme.Q = defaultButtonColors
            }
            // The container comes from scheme.a, the content from scheme.b and the disabled
            // container from scheme.H. The disabled content colour stays unspecified.
            val sendColors = defaultButtonColors.a(sendContainer, sendContent, sendDisabledContainer, unspecified)
            val sendIcon = a0.f_2.b(-275746558, StateIconContent(1, isSending), composer)
            c1_2.d(onSendClick, sendModifier, sendEnabled, circle, sendColors, sendIcon, composer, 1572912)
            // These two calls pair with the input row's start and then the outer column's start,
            // in that order.
            composer.p(true)
            composer.p(true)
        }
        return O3.B_2.a
    }
}
