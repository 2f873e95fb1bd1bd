/*
 * Declares an empty abstract base over ChatUtils, which TokenPair extends.
 */
package app.tokens;

import app.chat.ui.ChatUtils;

public abstract class BaseToken extends ChatUtils {
}
