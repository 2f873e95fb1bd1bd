/*
 * Watches the decor for the platform splash view being added and records on the controller whether
 * that view's window fitted system insets. It then detaches itself, so later child additions are
 * ignored.
 */
package app.splash

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.window.SplashScreenView
import click.sendchat.agent.MainActivity

class SplashHierarchyListener(
    private val controller: SplashController,
    private val activity: MainActivity
) : ViewGroup.OnHierarchyChangeListener {

    override fun onChildViewAdded(parent: View?, child: View?) {
        if (child is SplashScreenView) {
            val splashView = child
            // Record whether the splash window applied system insets, so the decor keeps the same fitting after exit.
            val insets = WindowInsets.Builder().build()
            // The rect starts spanning the full Int range before the inset computation fills it.
            val outRect = Rect(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE)
            val result = splashView.rootView.computeSystemWindowInsets(insets, outRect)
            // The splash counts as fitted when a different insets object comes back or the rect is
            // not empty.
            controller.insetsFitted = insets !== result || !outRect.isEmpty

            val decor = activity.window.decorView as ViewGroup
            decor.setOnHierarchyChangeListener(null)
        }
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {}
}
