/*
 * Declares an empty abstract base over ChatUtils, which Mode extends.
 */
package app.tokens;

import app.chat.ui.ChatUtils;

public abstract class Marker extends ChatUtils {
}
