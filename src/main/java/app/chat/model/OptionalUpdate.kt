/*
 * Update status for a newer version the user may skip.
 */
package app.chat.model

data class OptionalUpdate(
	val message: String?,
	val playUrl: String,
	val latestVersionCode: Int
) : UpdateStatus {

	/**
	 * Prints under the name Optional.
	 */
	override fun toString(): String {
		return "Optional(message=$message, playUrl=$playUrl, latestVersionCode=$latestVersionCode)"
	}
}
