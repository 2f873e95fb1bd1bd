/*
 * Holds a ChatUiState, sixteen callbacks, an editable flag and three ints. On each invoke it
 * passes them, together with the composer from its first argument, to UiHelpers.ChatContent.
 */
package app.chat.ui2;

import app.mapper.UiHelpers;

public final class ChatLayoutRenderer implements b4.e_2 {
    public final b4.c_2 onFilter;
    public final b4.c_2 onSelect;
    public final b4.c_2 onTextChange;
    public final b4.a_2 onAttach;
    public final b4.a_2 onBack;
    public final b4.a_2 onClose;
    public final b4.a_2 onCopy;
    public final b4.a_2 onDelete;
    public final b4.a_2 onDismiss;
    public final b4.a_2 onMore;
    public final b4.a_2 onReply;
    public final b4.a_2 onRetry;
    public final b4.a_2 onScroll;
    public final b4.a_2 onSearch;
    public final b4.a_2 onSend;
    public final b4.a_2 onShare;
    public final ChatUiState state;
    public final boolean isEditable;
    /**
     * These three ints are stored as given and used only when invoke builds the trailing
     * arguments.
     */
    public final int changedFlags;
    public final int changedFlags2;
    public final int defaultFlags;

    /**
     * Parameters map to fields by position. The three b4.c_2 values go to onTextChange, onFilter
     * and onSelect in that order, and function013 becomes onScroll, so reordering same-typed
     * arguments silently rewires callbacks.
     */
    public ChatLayoutRenderer(ChatUiState chatUiState, b4.a_2 function0, b4.c_2 valueCallback, b4.a_2 function02, b4.a_2 function03, b4.a_2 function04, b4.a_2 function05, b4.c_2 valueCallback2, b4.a_2 function06, b4.a_2 function07, b4.a_2 function08, b4.a_2 function09, b4.a_2 function010, b4.a_2 function011, b4.a_2 function012, b4.c_2 valueCallback3, b4.a_2 function013, boolean z, int changedFlags, int changedFlags2, int defaultFlags) {
        this.state = chatUiState;
        this.onBack = function0;
        this.onTextChange = valueCallback;
        this.onSearch = function02;
        this.onShare = function03;
        this.onClose = function04;
        this.onSend = function05;
        this.onFilter = valueCallback2;
        this.onAttach = function06;
        this.onMore = function07;
        this.onCopy = function08;
        this.onReply = function09;
        this.onDelete = function010;
        this.onRetry = function011;
        this.onDismiss = function012;
        this.onSelect = valueCallback3;
        this.onScroll = function013;
        this.isEditable = z;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        S.p composer = (S.p) obj;
        // changedFlags is ORed with 1 before S.d_2.V, so bit 0 is always set: 4 becomes 5, and 0
        // becomes 1. changedFlags2 goes through S.d_2.V without that change, defaultFlags is
        // passed raw, and obj2 is ignored.
        UiHelpers.ChatContent(this.state, this.onBack, this.onTextChange, this.onSearch, this.onShare, this.onClose, this.onSend, this.onFilter, this.onAttach, this.onMore, this.onCopy, this.onReply, this.onDelete, this.onRetry, this.onDismiss, this.onSelect, this.onScroll, this.isEditable, composer, S.d_2.V(this.changedFlags | 1), S.d_2.V(this.changedFlags2), this.defaultFlags);
        return O3.B_2.a;
    }
}
