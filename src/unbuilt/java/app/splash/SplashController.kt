/*
 * Sets up the platform splash screen for MainActivity. install applies the theme and hands decor
 * child additions to SplashHierarchyListener, which records insetsFitted. SplashExitListener later
 * reads that flag at exit. setKeepCondition stores the condition and ties a pre-draw listener to
 * the content view, and setExitCallback sends the platform exit event through SplashExitListener.
 */
package app.splash

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import app.update.ui.SwitchFunction
import app.exit.SplashExitCallback
import app.splash.SplashControllerBase
import click.sendchat.agent.MainActivity

class SplashController(activity: MainActivity) : SplashControllerBase(activity) {
    var hierarchyListener: SplashHierarchyListener? = null
    var preDrawListener: SplashPreDrawListener? = null
    var insetsFitted = true

    init {
        hierarchyListener = SplashHierarchyListener(this, activity)
    }

    override fun install() {
        val activity = this.activity as MainActivity
        val theme = activity.theme
        val tv = TypedValue()
        applyTheme(theme, tv)
        val decor = activity.window.decorView as ViewGroup
        decor.setOnHierarchyChangeListener(hierarchyListener)
    }

    override fun setKeepCondition(runnable: SwitchFunction) {
        keepCondition = runnable
        val content = (activity as MainActivity).findViewById<View>(android.R.id.content)
        val observer = content.viewTreeObserver
        val prevListener = preDrawListener
        // The previous listener is removed first, so repeated calls leave only one pre-draw
        // listener. The removal is skipped when the observer is no longer alive.
        if (prevListener != null && observer.isAlive) {
            observer.removeOnPreDrawListener(prevListener)
        }
        val listener = SplashPreDrawListener(this, content, 1)
        preDrawListener = listener
        observer.addOnPreDrawListener(listener)
    }

    override fun setExitCallback(obj: SplashExitCallback) {
        val listener = SplashExitListener(this, obj)
        (activity as MainActivity).splashScreen.setOnExitAnimationListener(listener)
    }
}
