/*
 * Declares an empty abstract base over ChatUtils, which Category extends.
 */
package app.tokens;

import app.chat.ui.ChatUtils;

public abstract class AbstractCategory extends ChatUtils {
}
