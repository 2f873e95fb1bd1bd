/*
 * Holds a visitor page's label, an optional URL to open and text to copy.
 */
package app.chat.model

data class VisitorPageDisplay(val label: String, val openUrl: String?, val copyText: String)
