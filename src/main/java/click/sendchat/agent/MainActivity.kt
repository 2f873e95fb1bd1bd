package click.sendchat.agent

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentActivity
import app.di.AppContent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import session.SettingsStore

@AndroidEntryPoint(FragmentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var settingsStore: SettingsStore

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen must run before super.onCreate, as the core-splashscreen library
        // requires.
        val splash = installSplashScreen()
        super.onCreate(savedInstanceState)
        val waitingForSettings = Ref.BooleanRef().apply { element = true }
        // The splash stays up until the content reports that the stored settings have loaded.
        splash.setKeepOnScreenCondition {
            waitingForSettings.element
        }
        // Removing the splash view at once skips any custom exit animation.
        splash.setOnExitAnimationListener { it.remove() }
        enableEdgeToEdge()
        // Clearing waitingForSettings here releases the keep-on-screen condition above.
        setContent(content = AppContent(waitingForSettings))
    }
}
