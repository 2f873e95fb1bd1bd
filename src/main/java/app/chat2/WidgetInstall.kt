/*
 * Widget install details: embed snippet, optional key, docs link and installed flag, plus allowed
 * domains.
 */
package app.chat2

data class WidgetInstall(
    val snippet: String,
    val widgetKey: String?,
    val docsUrl: String?,
    val installed: Boolean?,
    val allowedDomains: List<String>,
)
