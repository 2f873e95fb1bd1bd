package app.widget

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Opens [url] in an external app; shows a snackbar when no app can handle it. */
internal fun linkOpener(ctx: Context, scope: CoroutineScope, snackbarHost: SnackbarHostState): (String) -> Unit = { url ->
    try {
        // FLAG_ACTIVITY_NEW_TASK lets ctx be a non-Activity context, which otherwise cannot start
        // an activity.
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        // showSnackbar suspends, so it runs in a launched coroutine instead of this non-suspending
        // lambda.
        scope.launch(block = noAppSnackbar(snackbarHost))
    }
}
