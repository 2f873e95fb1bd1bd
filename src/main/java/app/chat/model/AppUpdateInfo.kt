package app.chat.model

/**
 * A data class that represents app update information.
 *
 * @property enabled Whether update checking is enabled.
 * @property latestVersionCode The latest available version code.
 * @property minVersionCode The minimum required version code.
 * @property message Optional message to display to the user.
 * @property playUrl The Play Store URL for the app.
 * @constructor Constructs an [AppUpdateInfo].
 */
data class AppUpdateInfo(
	val enabled: Boolean,
	val latestVersionCode: Int,
	val minVersionCode: Int,
	val message: String?,
	val playUrl: String,
)
