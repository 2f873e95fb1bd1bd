/*
 * Holds one shared instance per small piece of chat UI, told apart only by the int index each was
 * built with, so a single invoke method can serve as twenty-five different two-argument callbacks.
 * invoke casts its first argument to S.p and reads the second as a Number. For each index it then
 * either calls composer.K() or emits that index's content: a text label through v3_2.b, an icon
 * through IconComponents.Icon, or nothing. Indices 3, 10 and 11 build a vector icon on first use
 * and keep it in a static field of another class for later calls. ChatActionEntries wraps indices
 * 0 to 21 and ChatSheetEntries wraps 22 to 24.
 */
package app.chat.ui2;

import O.v3_2;
import app.AppUtils;
import app.chat.icons.WeltaRioIcons;
import app.keyevent.ChatIcons;
import app.ui.components.IconComponents;
import app.ui.components.IconTintKeys;
import app.ui.components.ThemeColors;
import app.ui.icons.CopyIcons;
import app.util.StringUtils;
import java.util.ArrayList;

public final class ChatActionComposables implements b4.e_2 {
    /**
     * Indices run 0 to 24 in declaration order, and each has its own case except 24, which is
     * handled by default. A new instance needs an unused index and a matching case, because any
     * index without a case falls to default and draws the open-in-browser icon.
     */
    public static final ChatActionComposables BackButton = new ChatActionComposables(0);
    public static final ChatActionComposables HeaderIcon = new ChatActionComposables(1);
    public static final ChatActionComposables TakePhotoLabel = new ChatActionComposables(2);
    public static final ChatActionComposables PhotoCameraIcon = new ChatActionComposables(3);
    public static final ChatActionComposables DocumentLabel = new ChatActionComposables(4);
    public static final ChatActionComposables AttachmentIcon = new ChatActionComposables(5);
    public static final ChatActionComposables EmptySlot = new ChatActionComposables(6);
    public static final ChatActionComposables CancelReplyLabel = new ChatActionComposables(7);
    public static final ChatActionComposables FilterLabel = new ChatActionComposables(8);
    public static final ChatActionComposables ReplyLabel = new ChatActionComposables(9);
    public static final ChatActionComposables MoreVertIcon = new ChatActionComposables(10);
    public static final ChatActionComposables AutoMirroredReplyIcon = new ChatActionComposables(11);
    public static final ChatActionComposables CopyLabel = new ChatActionComposables(12);
    public static final ChatActionComposables ChatIcon = new ChatActionComposables(13);
    public static final ChatActionComposables PlaceholderSlot = new ChatActionComposables(14);
    public static final ChatActionComposables UnblockVisitorLabel = new ChatActionComposables(15);
    public static final ChatActionComposables BlockVisitorLabel = new ChatActionComposables(16);
    public static final ChatActionComposables ReopenChatLabel = new ChatActionComposables(17);
    public static final ChatActionComposables CloseChatLabel = new ChatActionComposables(18);
    public static final ChatActionComposables TypeReplyLabel = new ChatActionComposables(19);
    public static final ChatActionComposables WeltaRioLabel = new ChatActionComposables(20);
    public static final ChatActionComposables PhotoLibraryLabel = new ChatActionComposables(21);
    public static final ChatActionComposables CloseLabel = new ChatActionComposables(22);
    public static final ChatActionComposables ShareLabel = new ChatActionComposables(23);
    public static final ChatActionComposables OpenInBrowserLabel = new ChatActionComposables(24);
    /**
     * Set once in the constructor and read only by the switch in invoke; it is the only state, so
     * two instances with the same index behave identically.
     */
    public final int index;

    /**
     * The constructor is public, so other code can create instances with any int; every value
     * outside 0 to 23 reaches the default branch.
     */
    public ChatActionComposables(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Declared once for the whole switch and assigned per case; cases 6, 7 and 14 cast obj
        // inline instead and never assign it.
        S.p composer;
        // Both arguments are cast without checks: a first argument that is not an S.p, or a second
        // that is not a Number, throws ClassCastException before any branch runs.
        switch (this.index) {
            case 0:
                composer = (S.p) obj;
                // Only the two lowest bits of the second argument count. For example, 6 (binary
                // 110) masks to 2, so if composer.x() is also true only K() runs; 0, 1 and 3
                // always reach the content call whatever x() returns.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.K();
                } else {
                    // The second argument is the string "Back"; the search icon below passes null
                    // there, and the 48 and 12 at the end are shared by every plain icon call in
                    // this switch.
                    IconComponents.Icon(StringUtils.getArrowBackIcon(), "Back", null, 0L, composer, 48, 12);
                }
                // Every branch of every case returns this same O3.B_2.a value, so callers cannot
                // tell from the result which path ran.
                return O3.B_2.a;
            case 1:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.K();
                } else {
                    IconComponents.Icon(ChatIcons.getSearchIcon(), null, null, 0L, composer, 48, 12);
                }
                return O3.B_2.a;
            case 2:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.K();
                } else {
                    // The text cases all use this argument shape: a string, nulls and zeros in the
                    // middle, the composer, then 6, 0 and 131070. Only the string differs from
                    // case to case.
                    v3_2.b("Take photo", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                }
                return O3.B_2.a;
            case 3:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.K();
                } else {
                    // Builds the outlined photo-camera icon once and caches it.
                    r0.f_2 photoCamera = ChatIcons.photoCameraIcon;
                    // The cache field belongs to ChatIcons, not to this class, so once it is set,
                    // any code reading ChatIcons.photoCameraIcon gets the same object this case
                    // draws.
                    if (photoCamera == null) {
                        r0.d_2 builder = new r0.d_2("Outlined.PhotoCamera", false);
                        int defaultFillType = r0.A_2.a;
                        l0.T_2 fill = new l0.T_2(l0.u_2.b);
                        // The commands are recorded in order on this helper and collected in
                        // path.d; the order of the calls is the drawing order, so moving one call
                        // changes the shape.
                        F4.t_2 path = new F4.t_2(3);
                        path.o(14.12F, 4.0F);
                        path.n(1.83F, 2.0F);
                        path.m(20.0F, 6.0F);
                        path.v(12.0F);
                        path.m(4.0F, 18.0F);
                        path.m(4.0F, 6.0F);
                        path.l(4.05F);
                        path.n(1.83F, -2.0F);
                        path.l(4.24F);
                        path.o(15.0F, 2.0F);
                        path.m(9.0F, 2.0F);
                        path.m(7.17F, 4.0F);
                        path.m(4.0F, 4.0F);
                        path.i(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
                        path.v(12.0F);
                        path.i(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
                        path.l(16.0F);
                        path.i(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                        path.m(22.0F, 6.0F);
                        path.i(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
                        path.l(-3.17F);
                        path.m(15.0F, 2.0F);
                        path.g();
                        path.o(12.0F, 9.0F);
                        path.i(1.65F, 0.0F, 3.0F, 1.35F, 3.0F, 3.0F);
                        path.r(-1.35F, 3.0F, -3.0F, 3.0F);
                        path.r(-3.0F, -1.35F, -3.0F, -3.0F);
                        path.r(1.35F, -3.0F, 3.0F, -3.0F);
                        path.p(0.0F, -2.0F);
                        path.i(-2.76F, 0.0F, -5.0F, 2.24F, -5.0F, 5.0F);
                        path.r(2.24F, 5.0F, 5.0F, 5.0F);
                        path.r(5.0F, -2.24F, 5.0F, -5.0F);
                        path.r(-2.24F, -5.0F, -5.0F, -5.0F);
                        path.g();
                        // The collected path and the fill go to the builder together, and only
                        // then does builder.b() produce the finished icon object.
                        r0.d_2.a(builder, path.d, fill);
                        photoCamera = builder.b();
                        // Storing the result means every later call finds a non-null field and
                        // skips straight to drawing.
                        ChatIcons.photoCameraIcon = photoCamera;
                    }
                    IconComponents.Icon(photoCamera, null, null, 0L, composer, 48, 12);
                }
                return O3.B_2.a;
            case 4:
                composer = (S.p) obj;
                // This is the inverted form of the test in cases 0 to 3. By De Morgan's law,
                // (masked != 2 || !x()) is true exactly when (masked == 2 && x()) is false, so the
                // behaviour is the same and only the branch order is swapped.
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.x()) {
                    v3_2.b("Document", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.K();
                }
                return O3.B_2.a;
            case 5:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.x()) {
                    // Draws the icon returned by AppUtils.getInsertDriveFileIcon(), with no label
                    // string.
                    IconComponents.Icon(AppUtils.getInsertDriveFileIcon(), null, null, 0L, composer, 48, 12);
                } else {
                    composer.K();
                }
                return O3.B_2.a;
            case 6:
                // Index 6 emits no content on either path; the test only decides whether K() runs
                // before the return.
                if ((((Number) obj2).intValue() & 3) != 2 || !((S.p) obj).x()) {
                    return O3.B_2.a;
                }
                ((S.p) obj).K();
                return O3.B_2.a;
            case 7:
                if ((((Number) obj2).intValue() & 3) == 2 && ((S.p) obj).x()) {
                    ((S.p) obj).K();
                } else {
                    // Same result as the local-variable cases; obj is cast again at each use, and
                    // "Cancel reply" is passed as the label string for the close icon.
                    IconComponents.Icon(StringUtils.getCloseIcon(), "Cancel reply", null, 0L, (S.p) obj, 48, 12);
                }
                return O3.B_2.a;
            case 8:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.K();
                } else {
                    v3_2.b("Filter by shortcut or title", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                }
                return O3.B_2.a;
            case 9:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.K();
                } else {
                    v3_2.b("Reply", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                }
                return O3.B_2.a;
            case 10:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.K();
                } else {
                    // Builds the outlined more-vert icon once and caches it.
                    r0.f_2 moreVert = ThemeColorProvider.moreVertIcon;
                    if (moreVert == null) {
                        r0.d_2 builder = new r0.d_2("Outlined.MoreVert", false);
                        int defaultFillType = r0.A_2.a;
                        l0.T_2 fill = new l0.T_2(l0.u_2.b);
                        F4.t_2 path = new F4.t_2(3);
                        path.o(12.0F, 8.0F);
                        path.i(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                        path.r(-0.9F, -2.0F, -2.0F, -2.0F);
                        path.r(-2.0F, 0.9F, -2.0F, 2.0F);
                        path.r(0.9F, 2.0F, 2.0F, 2.0F);
                        path.g();
                        path.o(12.0F, 10.0F);
                        path.i(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
                        path.r(0.9F, 2.0F, 2.0F, 2.0F);
                        path.r(2.0F, -0.9F, 2.0F, -2.0F);
                        path.r(-0.9F, -2.0F, -2.0F, -2.0F);
                        path.g();
                        path.o(12.0F, 16.0F);
                        path.i(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
                        path.r(0.9F, 2.0F, 2.0F, 2.0F);
                        path.r(2.0F, -0.9F, 2.0F, -2.0F);
                        path.r(-0.9F, -2.0F, -2.0F, -2.0F);
                        path.g();
                        r0.d_2.a(builder, path.d, fill);
                        moreVert = builder.b();
                        ThemeColorProvider.moreVertIcon = moreVert;
                    }
                    // This is the only lazily built icon that gets a label string: "Chat actions".
                    IconComponents.Icon(moreVert, "Chat actions", null, 0L, composer, 48, 12);
                }
                return O3.B_2.a;
            case 11:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.K();
                } else {
                    // Builds the auto-mirrored reply icon once and caches it.
                    r0.f_2 reply = ChatIcons.replyIcon;
                    // Same build-once pattern as index 3; the finished icon is kept in
                    // ChatIcons.replyIcon.
                    if (reply == null) {
                        // The second constructor argument is true here and false for the other two
                        // built icons.
                        r0.d_2 builder = new r0.d_2("AutoMirrored.Filled.Reply", true);
                        int defaultFillType = r0.A_2.a;
                        l0.T_2 fill = new l0.T_2(l0.u_2.b);
                        // This icon fills the node list directly with r0 node objects instead of
                        // using an F4.t_2 helper. The capacity of 32 only presizes the list: seven
                        // nodes are added, then the shared r0.i_2.b instance.
                        ArrayList nodes = new ArrayList<>(32);
                        nodes.add(new r0.m_2(10.0F, 9.0F));
                        nodes.add(new r0.u_2(5.0F));
                        nodes.add(new r0.q_2(-7.0F, 7.0F));
                        nodes.add(new r0.q_2(7.0F, 7.0F));
                        nodes.add(new r0.t_2(-4.1F));
                        nodes.add(new r0.o_2(5.0F, 0.0F, 8.5F, 1.6F, 11.0F, 5.1F));
                        nodes.add(new r0.o_2(-1.0F, -5.0F, -4.0F, -10.0F, -11.0F, -11.0F));
                        nodes.add(r0.i_2.b);
                        r0.d_2.a(builder, nodes, fill);
                        reply = builder.b();
                        ChatIcons.replyIcon = reply;
                    }
                    IconComponents.Icon(reply, null, null, 0L, composer, 48, 12);
                }
                return O3.B_2.a;
            case 12:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.x()) {
                    v3_2.b("Copy", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.K();
                }
                return O3.B_2.a;
            case 13:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.K();
                } else {
                    // Index 13 draws the icon from CopyIcons.getCopyIcon(), with no label string.
                    IconComponents.Icon(CopyIcons.getCopyIcon(), null, null, 0L, composer, 48, 12);
                }
                return O3.B_2.a;
            case 14:
                // Like index 6, index 14 draws nothing; the test only decides whether K() is
                // called.
                if ((((Number) obj2).intValue() & 3) != 2 || !((S.p) obj).x()) {
                    return O3.B_2.a;
                }
                ((S.p) obj).K();
                return O3.B_2.a;
            case 15:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.x()) {
                    // Indices 15 to 19 are text labels using the same inverted test as index 4.
                    v3_2.b("Unblock visitor", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.K();
                }
                return O3.B_2.a;
            case 16:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.x()) {
                    v3_2.b("Block visitor", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.K();
                }
                return O3.B_2.a;
            case 17:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.x()) {
                    v3_2.b("Reopen chat", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.K();
                }
                return O3.B_2.a;
            case 18:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.x()) {
                    v3_2.b("Close chat", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.K();
                }
                return O3.B_2.a;
            case 19:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.x()) {
                    v3_2.b("Type a reply...", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                } else {
                    composer.K();
                }
                return O3.B_2.a;
            case 20:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.x()) {
                    // Unlike the other icon cases, the fourth argument here comes from
                    // composer.k(IconTintKeys.LocalIconTint), cast to ThemeColors and read through
                    // its value field, and the last flag is 4 instead of 12. A result that is not
                    // a ThemeColors throws ClassCastException.
                    IconComponents.Icon(WeltaRioIcons.getWeltaRioIcon(), "Canned replies", null, ((ThemeColors) composer.k(IconTintKeys.LocalIconTint)).value, composer, 48, 4);
                } else {
                    composer.K();
                }
                return O3.B_2.a;
            case 21:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.K();
                } else {
                    v3_2.b("Photo library", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070);
                }
                return O3.B_2.a;
            case 22:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.x()) {
                    // Indices 22 to 24 all pass the constant l0.u_2.c as the fourth argument with
                    // flags 3120 and 4, so the three sheet icons share these settings; each also
                    // passes its own label string.
                    IconComponents.Icon(StringUtils.getCloseIcon(), "Close", null, l0.u_2.c, composer, 3120, 4);
                } else {
                    composer.K();
                }
                return O3.B_2.a;
            case 23:
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.K();
                } else {
                    // The share icon is fetched from ThemeColorProvider.getShareIcon(), while the
                    // close icon above comes from StringUtils.
                    IconComponents.Icon(ThemeColorProvider.getShareIcon(), "Share", null, l0.u_2.c, composer, 3120, 4);
                }
                return O3.B_2.a;
            default:
                // Reached by index 24 and by any index above 24 or below 0.
                composer = (S.p) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.K();
                } else {
                    IconComponents.Icon(StringUtils.getOpenInBrowserIcon(), "Open in browser", null, l0.u_2.c, composer, 3120, 4);
                }
                return O3.B_2.a;
        }
    }
}
