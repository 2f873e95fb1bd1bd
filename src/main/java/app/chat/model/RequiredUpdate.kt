/*
 * Update status for a version the user must install.
 */
package app.chat.model

data class RequiredUpdate (
	val message: String?,
	val playUrl: String,
	val latestVersionCode: Int
) : UpdateStatus {

	/**
	 * Prints under the name Required.
	 */
	override fun toString(): String {
		return "Required(message=$message, playUrl=$playUrl, latestVersionCode=$latestVersionCode)"
	}
}
