/*
 * Chat item for a day break, with an id and display label.
 */
package app.chat.model

data class DaySeparator(
	val id: String,
	val label: String
) : ChatItem()
