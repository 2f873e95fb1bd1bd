package click.sendchat.agent

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentActivity
import app.di.ChatContent
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen must run before super.onCreate, as the core-splashscreen library
        // requires.
        val splash = installSplashScreen()
        super.onCreate(savedInstanceState)
        var loggingIn = true
        // The splash stays up until the content reports that it is no longer logging in.
        splash.setKeepOnScreenCondition {
            loggingIn
        }
        // Removing the splash view at once skips any custom exit animation.
        splash.setOnExitAnimationListener { it.remove() }
        enableEdgeToEdge()
        // Clearing loggingIn here releases the keep-on-screen condition above.
        setContent { ChatContent { loggingIn = it } }
    }
}
