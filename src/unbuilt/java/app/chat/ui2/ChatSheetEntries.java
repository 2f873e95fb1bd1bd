/*
 * Builds, when the class is loaded, three MapStyle objects, each pairing its own int with
 * ChatActionComposables index 22, 23 or 24 and false. These are the close, share and
 * open-in-browser icons, all drawn with the constant l0.u_2.c fourth argument.
 */
package app.chat.ui2;

import app.map.MapStyle;

public abstract class ChatSheetEntries {
    public static final MapStyle CloseButtonEntry;
    public static final MapStyle OpenInBrowserEntry;
    public static final MapStyle ShareEntry;

    static {
        ChatActionComposables chatActionComposables = ChatActionComposables.CloseLabel;
        CloseButtonEntry = new MapStyle(-289493691, chatActionComposables, false);
        ChatActionComposables chatActionComposables2 = ChatActionComposables.ShareLabel;
        ShareEntry = new MapStyle(-728988896, chatActionComposables2, false);
        ChatActionComposables chatActionComposables3 = ChatActionComposables.OpenInBrowserLabel;
        OpenInBrowserEntry = new MapStyle(1548449815, chatActionComposables3, false);
    }
}
