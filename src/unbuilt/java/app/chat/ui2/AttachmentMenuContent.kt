/*
 * Emits the attachment menu's entries through O.m_2.b. An entry from ChatActionEntries.ReplyText
 * and ReplyIcon appears only when menuFiles is true, and one from CopyText and CopyIcon is always
 * emitted. Each entry's click handler is kept in the composer and reused across passes. A handler
 * is rebuilt only when a captured input reports a change or the stored value equals empty.
 */
package app.chat.ui2

import app.chat2.ChatMessage
import app.chat.extras.MessageExtras

/** Items of the attachment drop-down menu. */
class AttachmentMenuContent(
    val menuFiles: Boolean,
    val leave: () -> Unit,
    val message: ChatMessage,
    val previewEditors: (ChatMessage) -> Unit,
    val isSelectionMode: S.X_2<Boolean>,
) : (y.s_2, S.p, Int) -> Unit {
    override fun invoke(scope: y.s_2, composer: S.p, flags: Int) {
        // When this flags test passes and composer.x() returns true, only composer.K() runs and no
        // entries are emitted.
        if ((flags and 0x11) == 16 && composer.x()) {
            composer.K()
        } else {
            composer.Q(1909458764)
            val empty = S.l_2.a
            val selectionMode = isSelectionMode
            if (menuFiles) {
                val itemText = ChatActionEntries.ReplyText
                composer.Q(1909465861)
                val leave = this.leave
                val leaveChanged = composer.f(leave)
                var click = composer.G()
                // MenuActionLambda captures leave and isSelectionMode. Only a change of leave is
                // checked, so a new isSelectionMode holder alone does not rebuild it.
                if (leaveChanged || click == empty) {
                    click = MenuActionLambda(leave, selectionMode, 7)
                    composer.a0(click)
                }
                val onClick = click as () -> Unit
                composer.p(false)
                O.m_2.b(itemText, onClick, null, ChatActionEntries.ReplyIcon, false, null, null, composer, 3078, 500)
            }
            composer.p(false)
            val message = this.message
            // The copy entry's fifth argument is true only when
            // MessageExtras.attachmentUri(message) is non-null. The reply entry passes false
            // there.
            val menuFilesValue = MessageExtras.attachmentUri(message) != null
            val itemText = ChatActionEntries.CopyText
            composer.Q(1909479359)
            val previewEditors = this.previewEditors
            val inputsChanged = composer.f(previewEditors) or composer.h(message)
            var click = composer.G()
            if (inputsChanged || click == empty) {
                click = ChatClickAction(previewEditors, message, selectionMode, 3)
                composer.a0(click)
            }
            val onClick = click as () -> Unit
            composer.p(false)
            O.m_2.b(
                itemText, onClick, null, ChatActionEntries.CopyIcon, menuFilesValue, null, null, composer,
                3078, 468
            )
        }
    }
}
