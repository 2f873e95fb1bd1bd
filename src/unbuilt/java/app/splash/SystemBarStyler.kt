/*
 * Turns the theme's light status bar and light navigation bar flags into one appearance mask and
 * applies it through the decor's WindowInsetsController.
 */
package app.splash

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import app.compat.SystemBarsCompat

object SystemBarStyler {

    fun applyStatusBarStyle(theme: Resources.Theme, decor: View) {
        applySystemBarStyle(theme, decor, TypedValue())
    }

    fun applySystemBarStyle(theme: Resources.Theme, decor: View, tv: TypedValue) {
        var systemBars = 0
        // 8 is APPEARANCE_LIGHT_STATUS_BARS
        if (theme.resolveAttribute(android.R.attr.windowLightStatusBar, tv, true) && tv.data != 0) {
            systemBars = 8
        }
        // 16 is APPEARANCE_LIGHT_NAVIGATION_BARS
        if (theme.resolveAttribute(android.R.attr.windowLightNavigationBar, tv, true) && tv.data != 0) {
            // With both attributes set the mask is 8 or 16 = 24. With neither it stays 0.
            systemBars = systemBars or 16
        }
        // Throws when the decor has no insets controller.
        val controller = decor.windowInsetsController!!
        SystemBarsCompat.setAppearance(controller, systemBars)
    }
}
