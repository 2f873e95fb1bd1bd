/*
 * Draws one string with a look picked by an integer variant, all inside a single composable
 * invoke. Variants 0, 1, 2, 7 and 10 give plain Text, and the others set padding, colors,
 * typography or wrapping. Variant 4 reuses 3 inside a SelectionContainer so the text can be
 * selected. Any number not listed passes the text through DisplayNames.format first.
 */
package app.biometric

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.session.DisplayNames

public class VariantText(private val text: String, private val variant: Int) {

    // Each variant renders the same text with a different look.
    @Composable
    public operator fun invoke() {
        when (variant) {
            0, 1, 2, 7, 10 -> Text(text)
            // Wrapping is off and the text scrolls sideways, so long lines keep their layout
            // instead of breaking.
            3 -> Text(
                text = text,
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(16.dp),
                color = MaterialTheme.colorScheme.onSurface,
                softWrap = false,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.SansSerif),
            )
            4 -> SelectionContainer {
                // Builds a new VariantText and invokes it at once, so the scrolling style is
                // defined in one place.
                VariantText(text, 3)()
            }
            5 -> Text(
                text = text,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            6 -> Text(
                text = text,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.labelMedium,
            )
            // Clipped to one line with an ellipsis; a title too long for the width ends in "…".
            8 -> Text(
                text = text,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleLarge,
            )
            // The Box sizes to its content, so BottomCenter alignment only shows when a parent
            // gives it extra room.
            9 -> Box(contentAlignment = Alignment.BottomCenter) {
                Text(
                    text = text,
                    color = Color.DarkGray,
                    fontWeight = FontWeight.W800,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            else -> Text(DisplayNames.format(text))
        }
    }
}
