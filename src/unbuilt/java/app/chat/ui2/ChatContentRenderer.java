/*
 * Captures the texts, flags, a ChatMessage and eight callbacks of a chat screen. On each invoke it
 * forwards them unchanged, together with the composer from its first argument, to
 * UiHelpers.MessageBubble.
 */
package app.chat.ui2;

import app.chat2.ChatMessage;
import app.mapper.UiHelpers;

public final class ChatContentRenderer implements b4.e_2 {
    public final b4.a_2 onBackClick;
    public final b4.a_2 onCancelReply;
    public final b4.a_2 onDeleteClick;
    public final b4.a_2 onFilter;
    public final b4.a_2 onRefresh;
    public final b4.a_2 onSend;
    public final b4.a_2 onShareClick;
    public final ChatMessage theme;
    public final String title;
    public final String subtitle;
    public final b4.a_2 onAction;
    public final boolean showBackButton;
    public final boolean showShareButton;
    public final boolean showCloseButton;
    public final boolean showSearchField;
    public final boolean isLoading;
    public final boolean isReadOnly;
    public final b4.c_2 onTextChange;

    /**
     * Parameters are matched to fields by position, and all eight callbacks share the b4.a_2 type,
     * so swapping two of them still compiles but wires the wrong action. function0 becomes
     * onBackClick, and function02 to function08 fill onShareClick, onDeleteClick, onCancelReply,
     * onAction, onFilter, onRefresh and onSend, in that order.
     */
    public ChatContentRenderer(String str, boolean z, boolean z2, boolean z3, boolean z4, boolean z5, boolean z6, ChatMessage chatMessage, String str2, b4.a_2 function0, b4.c_2 valueCallback, b4.a_2 function02, b4.a_2 function03, b4.a_2 function04, b4.a_2 function05, b4.a_2 function06, b4.a_2 function07, b4.a_2 function08, int i) {
        this.title = str;
        this.showBackButton = z;
        this.showShareButton = z2;
        this.showCloseButton = z3;
        this.showSearchField = z4;
        this.isLoading = z5;
        this.isReadOnly = z6;
        this.theme = chatMessage;
        this.subtitle = str2;
        this.onBackClick = function0;
        this.onTextChange = valueCallback;
        this.onShareClick = function02;
        this.onDeleteClick = function03;
        this.onCancelReply = function04;
        this.onAction = function05;
        this.onFilter = function06;
        this.onRefresh = function07;
        this.onSend = function08;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        S.p composer = (S.p) obj;
        // obj2 is ignored, and the value given to S.d_2.V is always the literal 1; the same stored
        // values go out on every call.
        UiHelpers.MessageBubble(this.title, this.showBackButton, this.showShareButton, this.showCloseButton, this.showSearchField, this.isLoading, this.isReadOnly, this.theme, this.subtitle, this.onBackClick, this.onTextChange, this.onShareClick, this.onDeleteClick, this.onCancelReply, this.onAction, this.onFilter, this.onRefresh, this.onSend, composer, S.d_2.V(1));
        return O3.B_2.a;
    }
}
