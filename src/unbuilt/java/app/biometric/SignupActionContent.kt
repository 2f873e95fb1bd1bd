/*
 * Renders one of six button or list bodies, chosen by kind, from one Function3 class. Each call
 * site passes its inputs through the untyped handler and payload fields, and invoke casts them
 * back. The casts assume the pairing listed on the class, so a mismatched handler or payload fails
 * with ClassCastException during invoke rather than at construction. Every branch first runs the
 * same skip test on changed and composer.x(); when it holds, only composer.K() is called.
 * SignupFormContent uses branch 0 for its submit button body, passing the sign-up state as handler
 * and the colors as payload.
 */
package app.biometric

import O.C2_2
import O.D2_2
import O.T_2
import O.V_2
import O.c1_2
import O.e3_2
import O.n2_2
import O.v3_2
import S.X_2
import androidx.fragment.app.C0_2
import app.auth.ui.LoginUiState
import app.cards.CardListContent
import app.cardsource.CardSource
import app.chat.send.SendButtonContent
import app.chat.ui2.ChatClickAction
import app.chat.ui2.ChatUiState
import app.chat2.NotificationTone
import app.settings.SettingsKeys
import app.settings.SettingsUiState

/**
 * Composable content for several screens, selected by [kind]:
 *  - 0 sign-up button label ([handler] = SignUpUiState, [payload] = colors)
 *  - 1 chat text button     ([handler] = onClick, [payload] = ChatUiState)
 *  - 2 sign-in button label ([handler] = LoginUiState, [payload] = colors)
 *  - 3 card with a list     ([handler] = items, [payload] = CardSource)
 *  - 4 settings buttons     ([handler] = onBack, [payload] = onTone)
 *  - else dropdown items    ([handler] = onSelect, [payload] = menu state)
 */
class SignupActionContent(val kind: Int, val handler: Any?, val payload: Any?) : Function3<Any, S.p, Int, Unit> {
    /**
     * Maps the settings-screen arguments onto kind 4, with onBack stored as handler and onTone
     * stored as payload.
     */
    constructor(
        settings: SettingsUiState,
        onChange: Function1<*, *>,
        onSecondChange: Function1<*, *>,
        onAction: Function0<*>,
        onBack: Function0<*>,
        onTone: Function0<*>,
    ) : this(4, onBack, onTone)

    /**
     * The skip test is the same in every branch: changed masked with 0x11 must equal 16, meaning
     * bit 4 is set and bit 0 is clear. For example, changed 16 gives 16 and can skip, while 17
     * gives 17 and always renders.
     */
    override fun invoke(scope: Any, composer: S.p, changed: Int) {
        when (kind) {
            0 -> {
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.K()
                } else if ((handler as SignUpUiState).loading) {
                    composer.Q(2014595479)
                    // While loading is true, the label is replaced by n2_2.a at size 22f, using
                    // payload color b and width 2f.
                    n2_2.a(
                        androidx.compose.foundation.layout.c_2.h(e0.m_2.a, 22f),
                        (payload as T_2).b,
                        2f,
                        0L,
                        0,
                        composer,
                        390,
                        24
                    )
                    composer.p(false)
                } else {
                    composer.Q(2014879656)
                    // Fixed idle label for the form's submit button; there is no state-dependent
                    // text here, unlike kind 2.
                    v3_2.b(
                        "Create account", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 6, 0, 131070
                    )
                    composer.p(false)
                }
            }

            1 -> {
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.K()
                } else {
                    val fill = androidx.compose.foundation.layout.c_2.a
                    // Kind 1 wraps the button in a node whose measure policy comes from y.n_2.e
                    // with e0.b_2.h.
                    val measurePolicy = y.n_2.e(e0.b_2.h, false)
                    val hash = composer.P
                    val locals = composer.m()
                    val materialized = e0.a_2.c(composer, fill)
                    val constructor = C0.j.b
                    // Emits the layout node that holds the button.
                    composer.U()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.d0()
                    }
                    S.d_2.R(composer, C0.j.f, measurePolicy)
                    S.d_2.R(composer, C0.j.e, locals)
                    val setHash = C0.j.g
                    // The hash setter runs when composer.O holds or when composer.G() no longer
                    // equals the hash read above. The same setter order (f, e, hash, d) is used
                    // for every node in these files.
                    if (composer.O || composer.G() != hash) {
                        C0_2.t(hash, composer, hash, setHash)
                    }
                    S.d_2.R(composer, C0.j.d, materialized)
                    val chatUiState = payload as ChatUiState
                    // The button is enabled only while the chat is not blocked; the click handler
                    // is passed either way.
                    val canSend = !chatUiState.isBlocked
                    val content = a0.f_2.b(-738345764, SendButtonContent(chatUiState, 1), composer)
                    c1_2.j(handler as () -> Unit, null, canSend, null, null, null, content, composer, 805306368, 506)
                    // Closes the node opened by composer.U(), so nothing emitted after this
                    // belongs to it.
                    composer.p(true)
                }
            }

            2 -> {
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.K()
                } else {
                    // Uses the same spinner-or-text split as kind 0, but the idle label depends on
                    // loggedIn.
                    val state = handler as LoginUiState
                    if (state.loading) {
                        composer.Q(-983480319)
                        n2_2.a(
                            androidx.compose.foundation.layout.c_2.h(e0.m_2.a, 22f),
                            (payload as T_2).b,
                            2f,
                            0L,
                            0,
                            composer,
                            390,
                            24
                        )
                        composer.p(false)
                    } else {
                        composer.Q(-983194685)
                        v3_2.b(
                            if (state.loggedIn) "Sign in with password" else "Sign in",
                            null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                            composer, 0, 0, 131070
                        )
                        composer.p(false)
                    }
                }
            }

            3 -> {
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.K()
                } else {
                    // The card gets padding values 0f, 0f, 0f, 8f on fillMaxWidth, takes its shape
                    // and color from composer locals, and shows CardListContent over the items and
                    // source.
                    e3_2.a(
                        androidx.compose.foundation.layout.b_2.k(
                            androidx.compose.foundation.layout.c_2.a, 0f, 0f, 0f, 8f, 7
                        ),
                        (composer.k(D2_2.a) as C2_2).c,
                        (composer.k(V_2.a) as T_2).p,
                        0L,
                        0f,
                        1f,
                        a0.f_2.b(67458350, CardListContent(2, handler as ArrayList<*>, payload as CardSource), composer),
                        composer,
                        12779526,
                        88
                    )
                }
            }

            4 -> {
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.K()
                } else {
                    // This Q and p(false) pair brackets only the alignment read, so the column
                    // below is emitted outside that group.
                    composer.Q(-463280214)
                    val alignment = e0.b_2.p
                    composer.p(false)
                    val padded = androidx.compose.foundation.layout.b_2.g(e0.m_2.a, 16f)
                    // Column spacing is 8f with the alignment read above, inside 16f padding.
                    val measurePolicy = y.q_2.a(y.g_2(8f), alignment, composer, 6)
                    val hash = composer.P
                    val locals = composer.m()
                    val materialized = e0.a_2.c(composer, padded)
                    val constructor = C0.j.b
                    // Emits the column node that holds both buttons.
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
                    val fill = androidx.compose.foundation.layout.c_2.a
                    val backContent = SettingsKeys.arrowKey
                    // The back button runs handler and shows SettingsKeys.arrowKey. The tone
                    // button below runs payload with SettingsKeys.toneKey, and both fill the
                    // width.
                    c1_2.h(
                        handler as () -> Unit, fill, false, null, null, null, null, backContent,
                        composer, 805306416, 508
                    )
                    val toneContent = SettingsKeys.toneKey
                    c1_2.j(
                        payload as () -> Unit, fill, false, null, null, null, toneContent,
                        composer, 805306416, 508
                    )
                    composer.p(true)
                }
            }

            else -> {
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.K()
                } else {
                    // Emits one dropdown item per tone, each with its own Q and p(false) group and
                    // remembered click action. An empty tone list emits nothing.
                    for (tone in NotificationTone.tones) {
                        val text = a0.f_2.b(602464889, LabelContent(tone, 11), composer)
                        composer.Q(438416521)
                        val onSelect = handler as (String) -> Unit
                        // A new ChatClickAction is built when either check returns true or the stored
                        // value equals S.l_2.a; otherwise the stored one is reused.
                        val invalid = composer.f(onSelect) or composer.f(tone)
                        var remembered = composer.G()
                        if (invalid || remembered == S.l_2.a) {
                            remembered = ChatClickAction(onSelect, tone, payload as X_2, 4)
                            composer.a0(remembered)
                        }
                        val onClick = remembered as () -> Unit
                        composer.p(false)
                        // The item receives the label and the remembered ChatClickAction, which
                        // holds onSelect, the tone and the menu state.
                        O.m_2.b(text, onClick, null, null, false, null, null, composer, 6, 508)
                    }
                }
            }
        }
    }
}
