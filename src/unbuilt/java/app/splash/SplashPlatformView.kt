/*
 * Adapts the platform SplashScreenView to the ServiceComponentBuilderImpl holder. The splash view
 * itself is the container, and removing it also reapplies the light bar appearance from the
 * activity theme. platformView must be set before either call.
 */
package app.splash

import android.util.TypedValue
import android.view.ViewGroup
import android.window.SplashScreenView
import app.di.ServiceComponentBuilderImpl
import click.sendchat.agent.MainActivity

class SplashPlatformView(activity: MainActivity) : ServiceComponentBuilderImpl(activity) {
    lateinit var platformView: SplashScreenView

    override fun createView() {}

    override fun getContainer(): ViewGroup {
        return platformView
    }

    override fun remove() {
        val view = platformView
        view.remove()
        val activity = this.first as MainActivity
        val theme = activity.theme
        val decor = activity.window.decorView
        SystemBarStyler.applySystemBarStyle(theme, decor, TypedValue())
    }
}
