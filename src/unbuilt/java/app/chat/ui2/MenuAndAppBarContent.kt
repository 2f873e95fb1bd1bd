/*
 * Draws either a chat's overflow-menu entries or the app-bar button that opens them, depending on
 * the variant field that the constructor sets. Variant 1 draws a menu icon button and a dropdown
 * whose visibility comes from menuExpanded. It fills that dropdown with a new variant-0 instance
 * built from the same fields. Variant 0 adds a block or unblock entry and one of two option
 * entries. Each entry's click handler is wrapped in a MenuItemAction that also holds menuExpanded,
 * so the button and the entries all use one state holder.
 */
package app.chat.ui2

import O.c1_2
import actions.StateSetter

/**
 * The two constructors take the same seven values and differ only in parameter order. Putting
 * menuExpanded first gives variant 1, and putting it last gives variant 0, so swapping the
 * argument order at a call site changes what is drawn.
 */
class MenuAndAppBarContent : b4.f_2 {
    /**
     * Only 0 and 1 are ever assigned here, and any value other than 0 takes the else branch in b.
     */
    val variant: Int
    val menuExpanded: S.X_2
    val uiState: ChatUiState
    val onUnblockClick: b4.a_2
    val onBlockClick: b4.a_2
    val optionActive: Boolean
    val onOptionActiveClick: b4.a_2
    val onOptionInactiveClick: b4.a_2

    constructor(
        menuExpanded: S.X_2,
        uiState: ChatUiState,
        onUnblockClick: b4.a_2,
        onBlockClick: b4.a_2,
        optionActive: Boolean,
        onOptionActiveClick: b4.a_2,
        onOptionInactiveClick: b4.a_2
    ) {
        variant = 1
        this.menuExpanded = menuExpanded
        this.uiState = uiState
        this.onUnblockClick = onUnblockClick
        this.onBlockClick = onBlockClick
        this.optionActive = optionActive
        this.onOptionActiveClick = onOptionActiveClick
        this.onOptionInactiveClick = onOptionInactiveClick
    }

    constructor(
        uiState: ChatUiState,
        onUnblockClick: b4.a_2,
        onBlockClick: b4.a_2,
        optionActive: Boolean,
        onOptionActiveClick: b4.a_2,
        onOptionInactiveClick: b4.a_2,
        menuExpanded: S.X_2
    ) {
        variant = 0
        this.uiState = uiState
        this.onUnblockClick = onUnblockClick
        this.onBlockClick = onBlockClick
        this.optionActive = optionActive
        this.onOptionActiveClick = onOptionActiveClick
        this.onOptionInactiveClick = onOptionInactiveClick
        this.menuExpanded = menuExpanded
    }

    /**
     * o is never read, o1 must be an S.p and o2 a Number, or the casts throw. On every path
     * through both branches, each composer.Q call is followed by exactly one composer.p(false),
     * and a new branch must keep that pairing.
     */
    override fun b(o: Any?, o1: Any?, o2: Any?): Any? {
        when (variant) {
            0 -> {
                // Dropdown menu items
                val composer = o1 as S.p
                val changed = (o2 as Number).toInt()
                // Only composer.K() runs when the 0x11 bits of changed equal exactly 16 and
                // composer.x() returns true. For example, changed = 16 gives 16 and can skip,
                // while changed = 17 or 0 always draws the entries.
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.K()
                } else {
                    composer.Q(-166691306)
                    val canBlock = uiState.canBlock
                    val empty = S.l_2.a
                    val isBlocked = uiState.isBlocked
                    // The block or unblock entry appears only when canBlock is true and contact is
                    // not null. Otherwise this pair adds nothing, and the option entries below are
                    // still considered.
                    if (canBlock && uiState.contact != null) {
                        val blockPending = uiState.blockPending
                        if (isBlocked) {
                            composer.Q(-872383921)
                            // Both the block and the unblock entry get enabled = false while
                            // uiState.blockPending is true.
                            val enabled = !blockPending
                            val label = ConversationComposables.unblockLabel
                            composer.Q(-166681374)
                            val handlerChanged = composer.f(onUnblockClick)
                            var remembered = composer.G()
                            // A new MenuItemAction is built and passed to composer.a0 only when
                            // handlerChanged is true or the value read from composer.G is still
                            // the S.l_2.a marker. Otherwise the instance stored on an earlier pass
                            // is reused.
                            if (handlerChanged || remembered === empty) {
                                // The last argument gives each of the four entries its own number:
                                // 0 for unblock, 1 for block, 2 for the active option and 3 for
                                // the inactive option.
                                remembered = MenuItemAction(onUnblockClick, menuExpanded, 0)
                                composer.a0(remembered)
                            }
                            val action = remembered as b4.a_2
                            composer.p(false)
                            O.m_2.b(label, action, null, null, enabled, null, null, composer, 6, 476)
                            composer.p(false)
                        } else {
                            composer.Q(-871928717)
                            val enabled = !blockPending
                            val label = ConversationComposables.blockLabel
                            composer.Q(-166666752)
                            val handlerChanged = composer.f(onBlockClick)
                            var remembered = composer.G()
                            if (handlerChanged || remembered === empty) {
                                remembered = MenuItemAction(onBlockClick, menuExpanded, 1)
                                composer.a0(remembered)
                            }
                            val action = remembered as b4.a_2
                            composer.p(false)
                            O.m_2.b(label, action, null, null, enabled, null, null, composer, 6, 476)
                            composer.p(false)
                        }
                    }
                    composer.p(false)
                    // Option entries are left out when the contact is blocked, and otherwise
                    // exactly one is added, chosen by optionActive. For example, isBlocked false
                    // with optionActive true adds optionActiveLabel with onOptionActiveClick.
                    if (!isBlocked) {
                        if (optionActive) {
                            composer.Q(-871371430)
                            val label = ConversationComposables.optionActiveLabel
                            composer.Q(-166651007)
                            val handlerChanged = composer.f(onOptionActiveClick)
                            var remembered = composer.G()
                            if (handlerChanged || remembered === empty) {
                                remembered = MenuItemAction(onOptionActiveClick, menuExpanded, 2)
                                composer.a0(remembered)
                            }
                            val action = remembered as b4.a_2
                            composer.p(false)
                            O.m_2.b(label, action, null, null, false, null, null, composer, 6, 508)
                            composer.p(false)
                        } else {
                            composer.Q(-870990564)
                            val label = ConversationComposables.optionInactiveLabel
                            composer.Q(-166638752)
                            val handlerChanged = composer.f(onOptionInactiveClick)
                            var remembered = composer.G()
                            if (handlerChanged || remembered === empty) {
                                remembered = MenuItemAction(onOptionInactiveClick, menuExpanded, 3)
                                composer.a0(remembered)
                            }
                            val action = remembered as b4.a_2
                            composer.p(false)
                            O.m_2.b(label, action, null, null, false, null, null, composer, 6, 508)
                            composer.p(false)
                        }
                    }
                }
                return O3.B_2.a
            }

            else -> {
                // App bar actions: menu button and its dropdown
                val composer = o1 as S.p
                val changed = (o2 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.K()
                } else {
                    composer.Q(-913086846)
                    var rememberedOpen = composer.G()
                    val empty = S.l_2.a
                    // This setter has no handler-change check. It is created only when composer.G
                    // returns the marker, and later passes cast and use the stored value.
                    if (rememberedOpen === empty) {
                        // The two StateSetter instances both wrap menuExpanded and differ only in
                        // their int argument, 7 here and 8 for onMenuDismiss.
                        rememberedOpen = StateSetter(menuExpanded, 7)
                        composer.a0(rememberedOpen)
                    }
                    val onMenuIconClick = rememberedOpen as b4.a_2
                    composer.p(false)
                    c1_2.f(onMenuIconClick, null, false, null, ConversationComposables.menuIcon, composer, 196614, 30)
                    // menuExpanded must hold a Boolean, or this cast throws.
                    val expanded = menuExpanded.value as Boolean
                    composer.Q(-913080157)
                    var rememberedClose = composer.G()
                    if (rememberedClose === empty) {
                        rememberedClose = StateSetter(menuExpanded, 8)
                        composer.a0(rememberedClose)
                    }
                    val onMenuDismiss = rememberedClose as b4.a_2
                    composer.p(false)
                    // The dropdown content is a variant-0 instance built from this object's
                    // fields, so the entries read the same uiState and menuExpanded as the button.
                    O.m_2.a(
                        expanded, onMenuDismiss, null, 0L, null, null, null, 0L, 0.0f, 0.0f,
                        a0.f_2.b(
                            1379444153,
                            MenuAndAppBarContent(uiState, onUnblockClick, onBlockClick, optionActive, onOptionActiveClick, onOptionInactiveClick, menuExpanded),
                            composer
                        ),
                        composer, 48
                    )
                }
                return O3.B_2.a
            }
        }
    }
}
