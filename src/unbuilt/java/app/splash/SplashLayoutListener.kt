/*
 * Acts on the first layout change that happens while the view is attached, then removes itself.
 * Earlier changes are ignored. If the keep condition still holds, the holder is stored as pending.
 * Otherwise any pending exit callback is cleared and posted for the next animation frame on the
 * holder's container.
 */
package app.splash

import android.view.View
import android.view.View.OnLayoutChangeListener
import app.di.ServiceComponentBuilderImpl
import app.exit.SplashExitCallback
import app.util.compat.TaggedHolder
import app.splash.SplashControllerBase
import app.dispatch2.TaskRunner

class SplashLayoutListener(
    private val controller: SplashControllerBase,
    private val platformView: TaggedHolder
) : OnLayoutChangeListener {

    override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
        if (v.isAttachedToWindow) {
            v.removeOnLayoutChangeListener(this)
            if ((controller.keepCondition as SplashKeepCondition).shouldKeep()) {
                controller.pending = platformView
            } else {
                val frame = controller.pendingFrame as SplashExitCallback?
                if (frame != null) {
                    // Clearing this before posting means a callback is posted at most once.
                    controller.pendingFrame = null
                    (platformView.value as ServiceComponentBuilderImpl).getContainer().postOnAnimation(TaskRunner(10, platformView, frame))
                }
            }
        }
    }
}
