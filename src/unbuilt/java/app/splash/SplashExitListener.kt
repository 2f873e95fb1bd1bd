/*
 * When the platform splash exits, copies the theme's bar colors, bar background flag and contrast
 * settings onto the window and restyles the bar appearance. It then stops watching the decor,
 * wraps the splash view in a holder and hands that holder to the exit callback.
 */
package app.splash

import android.util.TypedValue
import android.view.ViewGroup
import android.window.SplashScreen
import android.window.SplashScreenView
import app.exit.SplashExitCallback
import app.util.compat.TaggedHolder
import click.sendchat.agent.MainActivity

class SplashExitListener(
    private val controller: SplashController,
    private val exitCallback: SplashExitCallback
) : SplashScreen.OnExitAnimationListener {

    override fun onSplashScreenExit(view: SplashScreenView) {
        val tv = TypedValue()
        val activity = controller.activity as MainActivity
        val theme = activity.theme
        val window = activity.window

        // Each attribute is applied only when the theme resolves it. Otherwise the window keeps
        // its current value. One TypedValue is reused for every lookup.
        if (theme.resolveAttribute(android.R.attr.statusBarColor, tv, true)) {
            window.statusBarColor = tv.data
        }
        if (theme.resolveAttribute(android.R.attr.navigationBarColor, tv, true)) {
            window.navigationBarColor = tv.data
        }
        if (theme.resolveAttribute(android.R.attr.windowDrawsSystemBarBackgrounds, tv, true)) {
            // Integer.MIN_VALUE is FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            if (tv.data != 0) {
                window.addFlags(Integer.MIN_VALUE)
            } else {
                window.clearFlags(Integer.MIN_VALUE)
            }
        }
        if (theme.resolveAttribute(android.R.attr.enforceNavigationBarContrast, tv, true)) {
            window.isNavigationBarContrastEnforced = tv.data != 0
        }
        if (theme.resolveAttribute(android.R.attr.enforceStatusBarContrast, tv, true)) {
            window.isStatusBarContrastEnforced = tv.data != 0
        }

        val decor = window.decorView as ViewGroup
        SystemBarStyler.applySystemBarStyle(theme, decor, tv)
        decor.setOnHierarchyChangeListener(null)
        // Uses the fitting recorded when the splash view was added. The flag stays true if
        // SplashHierarchyListener never saw that view.
        window.setDecorFitsSystemWindows(controller.insetsFitted)

        val holder = TaggedHolder(activity)
        val splashViewImpl = holder.value as SplashPlatformView
        // This must be set before the callback runs, since getContainer and remove read this
        // lateinit field.
        splashViewImpl.platformView = view

        exitCallback.onSplashExit(holder)
    }
}
