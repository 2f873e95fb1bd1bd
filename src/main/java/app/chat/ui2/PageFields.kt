/*
 * Holds a page's optional URL and title, printed under the VisitorPageFields label.
 */
package app.chat.ui2

data class PageFields(
    val url: String?,
    val title: String?
) {
    override fun toString(): String = "VisitorPageFields(url=$url, title=$title)"
}
