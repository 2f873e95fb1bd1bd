/*
 * Requests the notification permission at runtime once [enabled] becomes true, only on API 33 and
 * later and only when it is not yet granted. The launcher's result callback is empty, so a denial
 * changes nothing here.
 */
package app.startup

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/** Asks for the notification permission (API 33+) once push is wanted: signed in with push enabled. */
@Composable
fun StartupEffect(enabled: Boolean) {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Keyed on enabled, so the check runs again each time the flag changes, for example from false
    // to true after sign-in.
    LaunchedEffect(enabled) {
        if (enabled && Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
