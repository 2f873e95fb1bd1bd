/*
 * Runs one of two actions on the stored text with the stored Context, chosen by the constructor's
 * index. Index 0 opens a system chooser to send the text as plain text, and any other index passes
 * the text to ChatUtils.openUrl with null as the third argument.
 */
package app.chat.ui2;

import android.content.Context;
import android.content.Intent;
import app.chat.ui.ChatUtils;

public final class SharePhotoLinkAction implements b4.a_2 {
    public final int index;
    public final Context context;
    public final String text;

    public SharePhotoLinkAction(Context context, String str, int i) {
        this.index = i;
        this.context = context;
        this.text = str;
    }

    @Override
    public final Object a() {
        Object unit = O3.B_2.a;
        switch (this.index) {
            case 0:
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", this.text);
                // Wrapping the SEND intent in Intent.createChooser makes the user pick a target on
                // every call. The extra flag is added to the chooser intent, not to the inner SEND
                // intent.
                this.context.startActivity(Intent.createChooser(intent, "Share photo link").addFlags(268435456));
                return unit;
            default:
                ChatUtils.openUrl(this.context, this.text, null);
                return unit;
        }
    }
}
