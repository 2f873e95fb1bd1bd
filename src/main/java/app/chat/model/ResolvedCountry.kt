/*
 * Holds a country's code, display name, emoji and flag image URL.
 */
package app.chat.model

data class ResolvedCountry(val code: String, val name: String, val emoji: String, val flagUrl: String)
