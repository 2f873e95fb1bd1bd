/*
 * Defines two shared Flag instances, distinguished only by object identity.
 */
package app.tokens;

import app.chat.ui.ChatUtils;

public final class Flag extends ChatUtils {
    public static final Flag FLAG_ON = new Flag();
    public static final Flag FLAG_OFF = new Flag();
}
