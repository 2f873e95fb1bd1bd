/*
 * Builds, once when the class is initialized, twenty-three MapStyle objects, each pairing a fixed
 * int with a content callback and false, so other code can refer to them by field. Twenty-two of
 * them wrap the ChatActionComposables instances for indices 0 to 21, and ActionEntry wraps
 * RetryButtonContent.instance instead. Initializing this class first initializes
 * ChatActionComposables, because the static block reads its fields.
 */
package app.chat.ui2;

import app.map.MapStyle;

/**
 * Declared abstract and has no instance members, so it serves only as a holder of the static
 * entries.
 */
public abstract class ChatActionEntries {
    /**
     * Every field is final and assigned exactly once in the static block; a field added without an
     * assignment there fails to compile.
     */
    public static final MapStyle ActionEntry;
    public static final MapStyle AttachmentEntry;
    public static final MapStyle AutoMirroredReplyEntry;
    public static final MapStyle BackEntry;
    public static final MapStyle BlockVisitorEntry;
    public static final MapStyle CancelReplyEntry;
    public static final MapStyle WeltaRioEntry;
    public static final MapStyle ChatIconEntry;
    public static final MapStyle CloseChatEntry;
    public static final MapStyle CopyEntry;
    public static final MapStyle DocumentEntry;
    public static final MapStyle EmptyEntry;
    public static final MapStyle FilterEntry;
    public static final MapStyle HeaderIconEntry;
    public static final MapStyle MoreVertEntry;
    public static final MapStyle PhotoCameraEntry;
    public static final MapStyle PhotoLibraryEntry;
    public static final MapStyle PlaceholderEntry;
    public static final MapStyle ReopenChatEntry;
    public static final MapStyle ReplyEntry;
    public static final MapStyle TakePhotoEntry;
    public static final MapStyle TypeReplyEntry;
    public static final MapStyle UnblockVisitorEntry;

    static {
        // The assignments run in this order, not in field order; no entry reads another, so the
        // order has no effect on the results.
        ChatActionComposables chatActionComposables = ChatActionComposables.BackButton;
        // The leading int is a literal unrelated to the composable's index, so changing it does
        // not change which content an entry shows. The third argument is false for every entry
        // here and in ChatSheetEntries.
        BackEntry = new MapStyle(-251755360, chatActionComposables, false);
        ChatActionComposables chatActionComposables2 = ChatActionComposables.MoreVertIcon;
        // MoreVertEntry wraps index 10, whose icon is built lazily and cached on
        // ThemeColorProvider.
        MoreVertEntry = new MapStyle(395550705, chatActionComposables2, false);
        ChatActionComposables chatActionComposables3 = ChatActionComposables.UnblockVisitorLabel;
        UnblockVisitorEntry = new MapStyle(-31956429, chatActionComposables3, false);
        ChatActionComposables chatActionComposables4 = ChatActionComposables.BlockVisitorLabel;
        BlockVisitorEntry = new MapStyle(-905011190, chatActionComposables4, false);
        ChatActionComposables chatActionComposables5 = ChatActionComposables.ReopenChatLabel;
        ReopenChatEntry = new MapStyle(-1203512164, chatActionComposables5, false);
        ChatActionComposables chatActionComposables6 = ChatActionComposables.CloseChatLabel;
        CloseChatEntry = new MapStyle(1604452531, chatActionComposables6, false);
        ChatActionComposables chatActionComposables7 = ChatActionComposables.TypeReplyLabel;
        TypeReplyEntry = new MapStyle(1793532871, chatActionComposables7, false);
        ChatActionComposables chatActionComposables8 = ChatActionComposables.WeltaRioLabel;
        // WeltaRioEntry wraps index 20, the only composable that reads its tint from the composer.
        WeltaRioEntry = new MapStyle(-2127309019, chatActionComposables8, false);
        ChatActionComposables chatActionComposables9 = ChatActionComposables.PhotoLibraryLabel;
        PhotoLibraryEntry = new MapStyle(-1525348153, chatActionComposables9, false);
        ChatActionComposables chatActionComposables10 = ChatActionComposables.HeaderIcon;
        HeaderIconEntry = new MapStyle(1555127370, chatActionComposables10, false);
        ChatActionComposables chatActionComposables11 = ChatActionComposables.TakePhotoLabel;
        TakePhotoEntry = new MapStyle(-827583198, chatActionComposables11, false);
        ChatActionComposables chatActionComposables12 = ChatActionComposables.PhotoCameraIcon;
        // PhotoCameraEntry wraps index 3, the lazily built icon cached on ChatIcons.
        PhotoCameraEntry = new MapStyle(172237029, chatActionComposables12, false);
        ChatActionComposables chatActionComposables13 = ChatActionComposables.DocumentLabel;
        DocumentEntry = new MapStyle(1281252094, chatActionComposables13, false);
        ChatActionComposables chatActionComposables14 = ChatActionComposables.AttachmentIcon;
        AttachmentEntry = new MapStyle(-1909204543, chatActionComposables14, false);
        ChatActionComposables chatActionComposables15 = ChatActionComposables.EmptySlot;
        // EmptyEntry and, further down, PlaceholderEntry wrap indices 6 and 14, the two
        // composables that emit no content.
        EmptyEntry = new MapStyle(-216181709, chatActionComposables15, false);
        ChatActionComposables chatActionComposables16 = ChatActionComposables.CancelReplyLabel;
        CancelReplyEntry = new MapStyle(-451111980, chatActionComposables16, false);
        ChatActionComposables chatActionComposables17 = ChatActionComposables.FilterLabel;
        FilterEntry = new MapStyle(701299531, chatActionComposables17, false);
        // ActionEntry is the only entry whose content does not come from ChatActionComposables; it
        // reuses the static RetryButtonContent.instance.
        ActionEntry = new MapStyle(-915621803, RetryButtonContent.instance, false);
        ChatActionComposables chatActionComposables18 = ChatActionComposables.ReplyLabel;
        ReplyEntry = new MapStyle(-1938339873, chatActionComposables18, false);
        ChatActionComposables chatActionComposables19 = ChatActionComposables.AutoMirroredReplyIcon;
        // AutoMirroredReplyEntry wraps index 11, whose icon is built from a node list and cached
        // on ChatIcons.
        AutoMirroredReplyEntry = new MapStyle(-1786284894, chatActionComposables19, false);
        ChatActionComposables chatActionComposables20 = ChatActionComposables.CopyLabel;
        CopyEntry = new MapStyle(-888434044, chatActionComposables20, false);
        ChatActionComposables chatActionComposables21 = ChatActionComposables.ChatIcon;
        // ChatIconEntry wraps index 13, which draws the copy icon.
        ChatIconEntry = new MapStyle(1084573447, chatActionComposables21, false);
        ChatActionComposables chatActionComposables22 = ChatActionComposables.PlaceholderSlot;
        PlaceholderEntry = new MapStyle(234070561, chatActionComposables22, false);
    }
}
