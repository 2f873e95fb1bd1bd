/*
 * Builds a chat screen's body as a three-argument Compose callback. A full-size column holds an
 * optional visitor-page bar and details row, then a weighted area showing either a loading state
 * or the message list over the chat background, then an error banner, a typing line and a footer.
 * invoke reads its data from the ChatUiState in thread and from the constructor flags, and it
 * passes most callbacks only to the footer's MessageComposer. Click handler objects are read back
 * from the composer and rebuilt only when the checks on their inputs return true or the read value
 * is the empty marker. typingFlag and dismissedFlag are state holders shared with the toggles and
 * menu actions built here.
 */
package app.chat.ui2

import D0.q0_2
import O.C3_2
import O.D3_2
import O.S2_2
import O.v3_2
import android.content.Context
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.fragment.app.C0_2
import banner.Banners
import components.ChatComponents
import details.VisitorDetails
import handlers.StoreHandler
import loading.LoadingViews
import palette.ChatColors
import toggles.StateToggle
import tone.BannerTone
import app.chat.model.VisitorPageDisplay
import java.util.regex.Pattern

/**
 * Holds every input of one render as a val, so each call of invoke works from the same fixed set
 * of values and callbacks.
 */
class ChatInputContent(
    val thread: ChatUiState,
    val closed: Boolean,
    val agent: VisitorPageDisplay?,
    val context: Context,
    val store: q0_2,
    val attachmentLoader: r4.c_2,
    val typingEnabled: Boolean,
    val showDraft: Boolean,
    val onCancel: Function0<*>,
    val onSubmit: Function1<*, *>,
    val onClear: Function0<*>,
    val onUnblock: Function0<*>,
    val onMenuClick: Function0<*>,
    val onReopen: Function0<*>,
    val onClose: Function0<*>,
    val callbacks: S2_2,
    val theme: z.t_2,
    val onLoad: Function0<*>,
    val messages: List<*>,
    val onSelect: Function1<*, *>,
    val typingFlag: S.X_2<Boolean>,
    val dismissedFlag: S.X_2<Boolean>,
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Takes the padding values, the composer and an Int flags word, in that order, and casts each
     * one. It always returns Unit.
     */
    override fun invoke(
        padding: Any?,
        composer: Any?,
        flags: Any?,
    ): Any? {
        val paddingValues = padding as ui.layout.V_2
        val composer = composer as S.p
        val intValue = (flags as Number).toInt()
        // Bit 4 or bit 2 is filled in only when neither bit is already set in flags. For example,
        // flags 0 with composer.f(padding) false gives 2, and flags 16 gives 18.
        val changed = if ((intValue and 6) == 0) intValue or (if (composer.f(paddingValues)) 4 else 2) else intValue
        // Masking with 0x13 (19) keeps bits 16, 2 and 1. Only the result 18, which means bits 16
        // and 2 set and bit 1 clear, together with composer.x() returning true, takes the K() path
        // and draws nothing. With changed = 2 the masked value is 2, so the body always runs.
        if ((changed and 0x13) == 18 && composer.x()) {
            composer.K()
        } else {
            val modifier = e0.m_2.a
            val fillMaxSize = androidx.compose.foundation.layout.c_2.b
            // The column fills the whole size inside the incoming paddingValues.
            val columnModifier = y.b_2.g(androidx.compose.foundation.layout.b_2.f(fillMaxSize, paddingValues))
            val columnPolicy = y.q_2.a(y.j.c, e0.b_2.p, composer, 0)
            val columnKeyHash = composer.P
            val columnLocals = composer.m()
            val columnMaterialized = e0.a_2.c(composer, columnModifier)
            val nodeFactory = C0.j.b
            // Builds or reuses a node: l(nodeFactory) when composer.O is set, otherwise d0(). The
            // node then gets the measure policy, locals, key hash and modifier in that order. The
            // same steps repeat for the box further down, which is why the C0.j setters are kept
            // in locals.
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
            // The key hash is written only on the composer.O path, or when the value read back
            // differs from columnKeyHash.
            if (composer.O || composer.G() != columnKeyHash) {
                C0_2.t(columnKeyHash, composer, columnKeyHash, setKeyHash)
            }
            val setModifier = C0.j.d
            S.d_2.R(composer, setModifier, columnMaterialized)
            val state = thread
            val detailsVisible = state.detailsVisible
            val closed = this.closed
            val blocked = state.blocked
            val detailsTitle = state.detailsTitle
            // The details row needs all of these: visible set, a title that is non-null and not
            // blank, a visitor who is not blocked, and a chat that is not closed. A blank title
            // such as "  " hides it.
            val showDetails = detailsVisible && detailsTitle != null && !detailsTitle.isBlank() && !blocked && !closed
            composer.Q(-912998316)
            val empty = S.l_2.a
            val agent = this.agent
            if (agent != null) {
                composer.Q(-912994844)
                val invalidPrimary = composer.f(agent) or composer.h(context) or composer.h(store) or
                    composer.h(attachmentLoader)
                var primary = composer.G()
                // The primary handler takes callbacks but is not rebuilt when callbacks alone
                // changes. Only the agent, context, store and attachmentLoader checks, or the
                // empty marker, create a new one.
                if (invalidPrimary || primary === empty) {
                    primary = VisitorPagePrimaryClick(agent, context, store, attachmentLoader, callbacks)
                    composer.a0(primary)
                }
                val onPrimary = primary as Function0<*>
                composer.p(false)
                composer.Q(-912978135)
                // The secondary handler does not use context, so context is left out of its
                // checks.
                val invalidSecondary = composer.h(store) or composer.f(agent) or composer.h(attachmentLoader)
                var secondary = composer.G()
                if (invalidSecondary || secondary === empty) {
                    secondary = StoreHandler(store, agent, attachmentLoader, callbacks, 2)
                    composer.a0(secondary)
                }
                val onSecondary = secondary as Function0<*>
                composer.p(false)
                val horizontal = 16f
                val vertical = 8f
                // The bar's bottom padding drops from 8 to 2 when the details row follows, so the
                // two read as one block.
                ChatComponents.VisitorPageBar(
                    agent,
                    onPrimary,
                    onSecondary,
                    androidx.compose.foundation.layout.b_2.j(
                        modifier, horizontal, vertical, horizontal, if (showDetails) 2f else vertical
                    ),
                    composer,
                    0,
                )
            }
            composer.p(false)
            composer.Q(-912962405)
            if (showDetails) {
                val horizontal = 16f
                // The details row's top padding is 0 under the agent bar and 8 when it is the
                // first item.
                val detailsModifier = androidx.compose.foundation.layout.b_2.j(
                    modifier, horizontal, if (agent != null) 0f else 8f, horizontal, 8f
                )
                val detailsValue = state.detailsValue
                VisitorDetails.DetailsRow(
                    state.detailsTitle, state.detailsSubtitle, state.detailsExtra, detailsValue, true,
                    detailsModifier, composer, 221184
                )
            }
            composer.p(false)
            if (!(1.0f > 0.0)) {
                throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
            }
            // A weight of 1 with fill true gives this box the column's leftover height, so the
            // banners and footer below keep their natural size.
            val boxModifier = LayoutWeightElement(1.0f, true).k(androidx.compose.foundation.layout.c_2.a)
            val boxPolicy = y.n_2.e(e0.b_2.d, false)
            val boxKeyHash = composer.P
            val boxLocals = composer.m()
            val boxMaterialized = e0.a_2.c(composer, boxModifier)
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
            S.d_2.R(composer, setModifier, boxMaterialized)
            ChatBackground.Render(androidx.compose.foundation.layout.a_2.a.b(), composer, 0)
            val loading = state.loading
            val typingEnabled = this.typingEnabled
            // While loading, the loading view replaces the message list entirely. The list and its
            // content lambda are not built at all.
            if (loading) {
                composer.Q(-868062304)
                LoadingViews.LoadingState(fillMaxSize, "Loading messages\u2026", composer, 54, 0)
                composer.p(false)
            } else {
                composer.Q(-867872181)
                val listInset = 16f
                // The list is inset 16 on all four sides, and 10f is passed for the spacing
                // between items.
                val listPadding = ui.layout.V_2(listInset, listInset, listInset, listInset)
                val spacing = y.g_2(10f)
                composer.Q(-166534051)
                val invalidContent = composer.h(state) or composer.f(onLoad) or composer.h(messages) or
                    composer.g(typingEnabled) or composer.f(onSelect) or composer.h(store) or
                    composer.h(attachmentLoader)
                var content = composer.G()
                // The content lambda is rebuilt when state, onLoad, messages, typingEnabled,
                // onSelect, store or attachmentLoader checks return true. It is also rebuilt on
                // the first pass, when the slot holds the empty marker.
                if (invalidContent || content === empty) {
                    content = MessageListContent(
                        state, messages, onLoad, typingEnabled, onSelect, store, attachmentLoader, callbacks
                    )
                    composer.a0(content)
                }
                val listContent = content as Function1<*, *>
                composer.p(false)
                h0.f_2.a(24966, 232, composer, listContent, null, fillMaxSize, null, spacing, listPadding, theme, false)
                composer.p(false)
            }
            // Items composed from here on sit below the weighted box in the column: the error
            // banner, the typing line, then the footer.
            composer.p(true)
            composer.Q(-912855701)
            val errorTone = BannerTone.Error
            val errorMessage = state.errorMessage
            // A null errorMessage shows no banner. An empty string still shows one.
            if (errorMessage != null) {
                Banners.StatusBanner(
                    errorMessage, androidx.compose.foundation.layout.b_2.h(modifier, 12f, 4f), errorTone, null,
                    null, composer, 432, 24
                )
            }
            composer.p(false)
            composer.Q(-912847033)
            if (state.visitorTyping) {
                // A non-blank draft always wins over the name. The label then quotes the visitor's
                // text instead of naming them.
                var draft = state.typingDraft.trim()
                val label: String
                if (draft.length == 0) {
                    val name = state.visitorName?.trim() ?: ""
                    // A blank or null visitorName falls back to "Visitor is typing…".
                    if (name.length != 0) {
                        val lower = name.lowercase()
                        // Generic thread titles are shown as "Visitor" instead of the title itself.
                        if (!lower.startsWith("chat #") && !lower.startsWith("thread ")) {
                            val pattern = Pattern.compile("chat #?\\d+")
                            if (!pattern.matcher(lower).matches()) {
                                label = name + " is typing\u2026"
                            } else {
                                label = "Visitor is typing\u2026"
                            }
                        } else {
                            label = "Visitor is typing\u2026"
                        }
                    } else {
                        label = "Visitor is typing\u2026"
                    }
                } else {
                    // Long drafts are cut to 80 characters with trailing spaces removed, then "…"
                    // is added. A 100-character draft therefore shows at most 81 characters after
                    // "Visitor is typing: ".
                    if (draft.length > 80) {
                        draft = draft.take(80).trimEnd() + "\u2026"
                    }
                    label = "Visitor is typing: " + draft
                }
                val typography = (composer.k(D3_2.a) as C3_2).n
                val color = ChatColors.typingText
                v3_2.b(
                    label, androidx.compose.foundation.layout.b_2.h(modifier, 16f, 4f), color, 0L, null, 0L, null,
                    0L, 2, false, 2, 0, typography, composer, 432, 3120, 55288
                )
            }
            composer.p(false)
            // Blocked is checked before closed, so a blocked visitor in a closed chat sees only
            // the blocked banner. The composer appears only when neither is true.
            if (blocked) {
                composer.Q(1766977431)
                Banners.StatusBanner(
                    "This visitor is blocked. Unblock them from the menu to continue.",
                    androidx.compose.foundation.layout.b_2.g(modifier, 16f), errorTone, null, null, composer, 438, 24
                )
                composer.p(false)
            } else if (closed) {
                composer.Q(1767245023)
                val neutralTone = BannerTone.Neutral
                Banners.StatusBanner(
                    "This chat is closed. Reopen it from the menu to reply.",
                    androidx.compose.foundation.layout.b_2.g(modifier, 16f), neutralTone, null, null, composer, 438,
                    24
                )
                composer.p(false)
            } else {
                composer.Q(1767531153)
                // typingFlag's current value is what MessageComposer receives as the menu-expanded
                // state, and the menu actions below are built over the same typingFlag.
                val menuExpanded = typingFlag.value
                composer.Q(-912795228)
                var dismiss = composer.G()
                // This toggle has no input checks, so it is created once and then reused while its
                // slot stays filled.
                if (dismiss === empty) {
                    dismiss = StateToggle(dismissedFlag, 9)
                    composer.a0(dismiss)
                }
                val onDismiss = dismiss as Function0<*>
                composer.p(false)
                composer.Q(-912793105)
                val invalidUnblock = composer.h(state) or composer.f(onUnblock)
                var unblock = composer.G()
                // Rebuilt when the state or onUnblock check returns true. It closes over
                // typingFlag together with the state.
                if (invalidUnblock || unblock === empty) {
                    unblock = ThreadMenuAction(state, onUnblock, typingFlag, 1)
                    composer.a0(unblock)
                }
                val onUnblockClick = unblock as Function0<*>
                var toggle = C0_2.h(-912783867, composer, false)
                // Like the dismiss toggle, this one is created only when the slot holds the empty
                // marker. It works on typingFlag with the code 10.
                if (toggle === empty) {
                    toggle = StateToggle(typingFlag, 10)
                    composer.a0(toggle)
                }
                val onToggleMenu = toggle as Function0<*>
                composer.p(false)
                composer.Q(-912781929)
                val invalidMenu = composer.f(onMenuClick)
                var menuItem = composer.G()
                // Each menu item pairs its callback with typingFlag. It is rebuilt only when that
                // callback's check returns true.
                if (invalidMenu || menuItem === empty) {
                    menuItem = MenuAction(onMenuClick, typingFlag, 4)
                    composer.a0(menuItem)
                }
                val onMenuItem = menuItem as Function0<*>
                composer.p(false)
                composer.Q(-912777449)
                val invalidReopen = composer.f(onReopen)
                var reopenItem = composer.G()
                if (invalidReopen || reopenItem === empty) {
                    reopenItem = MenuAction(onReopen, typingFlag, 5)
                    composer.a0(reopenItem)
                }
                val onReopenItem = reopenItem as Function0<*>
                composer.p(false)
                composer.Q(-912772870)
                val invalidClose = composer.f(onClose)
                var closeItem = composer.G()
                if (invalidClose || closeItem === empty) {
                    closeItem = MenuAction(onClose, typingFlag, 6)
                    composer.a0(closeItem)
                }
                val onCloseItem = closeItem as Function0<*>
                composer.p(false)
                // Footer inputs come from the state: text, attachments, sending, uploading,
                // weltaRio and visitorName. typingEnabled and showDraft come from the constructor,
                // and the eight handlers come from the caches built above.
                ChatComponents.MessageComposer(
                    state.inputText, state.attachments, typingEnabled, state.sending, menuExpanded,
                    state.uploading, showDraft, state.weltaRio, state.visitorName, onCancel, onSubmit,
                    onClear, onDismiss, onUnblockClick, onToggleMenu, onMenuItem, onReopenItem, onCloseItem,
                    composer, 0
                )
                composer.p(false)
            }
            composer.p(true)
        }
        return Unit
    }
}
