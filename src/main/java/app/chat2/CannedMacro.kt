/*
 * Holds a canned reply macro and derives a readable label for it.
 */
package app.chat2

data class CannedMacro(
  val id: Long,
  val shortcut: String?,
  val title: String?,
  val body: String,
  val fromWorkspace: Boolean,
) {
  /**
   * Example: title " " and shortcut "hi" yield "hi"; both blank or null yield "Macro".
   */
  fun displayName(): String = title?.takeIf { !it.isBlank() } ?: shortcut?.takeIf { !it.isBlank() } ?: "Macro"
}
