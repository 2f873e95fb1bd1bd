/*
 * Draws parts of a chat header, and variant picks which part. Variant 0 draws an avatar next to a
 * column with the title and a status line, variant 1 draws a single text whose weight depends on
 * active, and other variants draw an indicator driven by a state holder and active. payload holds
 * a ChatUiState, a String or an S.X_2 to match the variant, and each branch casts it to that type.
 */
package app.chat.ui2

import O.C3_2
import O.D3_2
import O.n0_2
import O.v3_2
import androidx.fragment.app.C0_2
import app.mapper.AgentComposables
import theme.AppColors
import java.util.Locale

/**
 * The three-argument constructor accepts any variant. The two-argument one always gives variant 2,
 * with the state holder as payload. Any variant other than 0 or 1 reaches the last branch and so
 * needs an S.X_2 payload.
 */
class PresenceLabelContent : b4.e_2 {
    val variant: Int
    val payload: Any?
    val active: Boolean

    constructor(variant: Int, payload: Any?, active: Boolean) {
        this.variant = variant
        this.payload = payload
        this.active = active
    }

    constructor(expandedState: S.X_2, active: Boolean) {
        variant = 2
        this.active = active
        payload = expandedState
    }

    override fun invoke(o1: Any?, o2: Any?): Any? {
        when (variant) {
            0 -> {
                val composer = o1 as S.p
                // When the two low bits of o2 equal 2 and composer.x() returns true, only
                // composer.K() runs. For example, o2 = 2 can skip, while o2 = 3 always draws.
                if (((o2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.K()
                } else {
                    // Avatar next to the title and status
                    val verticalCenter = e0.b_2.n
                    val spacing = y.g_2(10f)
                    val modifier = e0.m_2.a
                    val rowPolicy = ui.layout.Z_2.b(spacing, verticalCenter, composer, 54)
                    val rowKeyHash = composer.P
                    val rowLocals = composer.m()
                    val rowModifier = e0.a_2.c(composer, modifier)
                    val nodeFactory = C0.j.b
                    // The row and then the column each go through composer.U, then composer.l or
                    // composer.d0 depending on composer.O, then the four setters. C0_2.t runs only
                    // when composer.O is true or composer.G differs from the key hash. The two
                    // closing composer.p(true) calls pair with these two starts.
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    val setMeasurePolicy = C0.j.f
                    S.d_2.R(composer, setMeasurePolicy, rowPolicy)
                    val setLocals = C0.j.e
                    S.d_2.R(composer, setLocals, rowLocals)
                    val setKeyHash = C0.j.g
                    if (composer.O || composer.G() != rowKeyHash) {
                        C0_2.t(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    val setModifier = C0.j.d
                    S.d_2.R(composer, setModifier, rowModifier)
                    val state = payload as ChatUiState
                    // The avatar gets 40 as its size argument, and the row's spacing of 10
                    // separates it from the text column.
                    AgentComposables.AvatarWithName(state.title, state.avatar, null, 40, composer, 3072)

                    val columnPolicy = y.q_2.a(y.j.c, e0.b_2.p, composer, 0)
                    val columnKeyHash = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = e0.a_2.c(composer, modifier)
                    composer.U()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.d0()
                    }
                    S.d_2.R(composer, setMeasurePolicy, columnPolicy)
                    S.d_2.R(composer, setLocals, columnLocals)
                    if (composer.O || composer.G() != columnKeyHash) {
                        C0_2.t(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    S.d_2.R(composer, setModifier, columnModifier)
                    val typographyLocal = D3_2.a
                    val titleStyle = (composer.k(typographyLocal) as C3_2).h
                    val titleWeight = Q0.k_2.h
                    v3_2.b(state.title, null, 0L, 0L, titleWeight, 0L, null, 0L, 2, false, 1, 0, titleStyle, composer, 196608, 3120, 55262)

                    val text: String
                    // Blocked takes priority over active, and active over the stored status. For
                    // example, with both flags false, "away" shows as "Away" and "closed" as
                    // "Closed". An empty status stays empty, because the length check comes before
                    // status[0].
                    if (state.isBlocked) {
                        text = "Blocked"
                    } else if (active) {
                        text = "Online"
                    } else {
                        var status = state.status
                        if (status == "closed") {
                            status = "Closed"
                        } else if (status.length > 0) {
                            // Capitalize the first letter
                            status = status[0].toString().uppercase(Locale.ROOT) + status.substring(1)
                        }
                        text = status
                    }
                    val style = (composer.k(typographyLocal) as C3_2).n
                    composer.Q(-88552044)
                    // The colour depends only on active, so a blocked contact that is also active
                    // shows "Blocked" in AppColors.online.
                    val color = if (active) AppColors.online else (composer.k(O.V_2.a) as O.T_2).s
                    composer.p(false)
                    v3_2.b(text, null, color, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 0, 0, 65530)
                    composer.p(true)
                    composer.p(true)
                }
            }

            1 -> {
                val composer = o1 as S.p
                if (((o2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.K()
                } else {
                    // An active text uses Q0.k_2.h, the same weight as the title in variant 0, and
                    // an inactive text uses Q0.k_2.g.
                    val weight = if (active) Q0.k_2.h else Q0.k_2.g
                    v3_2.b(payload as String, null, 0L, 0L, weight, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131038)
                }
            }

            else -> {
                val composer = o1 as S.p
                if (((o2 as Number).toInt() and 3) == 2 && composer.x()) {
                    composer.K()
                } else {
                    // The indicator gets true only when the holder's value is true and active is
                    // true. A value that is not a Boolean makes the cast throw.
                    n0_2.a.a((payload as S.X_2).value as Boolean && active, null, composer, 0)
                }
            }
        }
        return O3.B_2.a
    }
}
