package app.chat.ui2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the retry text button.
 */
object RetryButtonContent {
    /**
     * Content of the retry button's RowScope; always shows a fixed label.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text("Retry")
    }
}
