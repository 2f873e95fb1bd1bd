/*
 * Provides three shared instances of login button contents. Each draws its content into a RowScope
 * and chooses what to draw from the integer it was built with, so the label text and style stay
 * fixed per instance.
 */
package app.auth.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class LoginButtons(private val variant: Int) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Variant 0 draws a fingerprint icon, an 8 dp gap and a label. Variant 1 draws a
        // heavy-weight label. Any other value, including 2, falls through to the sample-data
        // label.
        when (variant) {
            0 -> {
                Icon(
                    imageVector = Icons.Outlined.Fingerprint,
                    contentDescription = null,
                )
                Spacer(Modifier.width(8.dp))
                Text("Unlock with biometrics")
            }
            1 -> {
                Text("Create account", fontWeight = FontWeight.W800)
            }
            else -> {
                Text("Preview with sample data")
            }
        }
    }

    companion object {
        // Contents of a Button, a TextButton and a FilledTonalButton
        @JvmField
        val biometricUnlock = LoginButtons(0)

        @JvmField
        val createAccount = LoginButtons(1)

        @JvmField
        val sampleDataPreview = LoginButtons(2)
    }
}
