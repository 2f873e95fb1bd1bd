package settings

/** The app's theme choice: AUTO follows the system, LIGHT and DARK ignore it. */
enum class ThemeMode { AUTO, LIGHT, DARK }
