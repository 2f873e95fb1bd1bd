package app.inbox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Button label: variant 0 is the unblock text button, any other the start-chat outlined button.
@Composable
fun RowScope.InboxButtonContent(
    variant: Int,
    busy: Boolean
) {
    when (variant) {
        // Variant 0 is what InboxItemContent passes for unblocking; while busy, both variants
        // show an in-progress label.
        0 -> Text(if (busy) "Unblocking…" else "Unblock")
        else -> {
            // A null description marks the icon as decorative; the text beside it names the
            // action.
            Icon(
                Icons.Outlined.ChatBubbleOutline,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            // A 6 dp gap separates the 16 dp icon from the label.
            Spacer(modifier = Modifier.size(6.dp))
            Text(if (busy) "Opening…" else "Start chat")
        }
    }
}
