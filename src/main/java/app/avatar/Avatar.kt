/*
 * Draws a circular avatar showing the first letter of the name. The background colour comes from a
 * fixed palette, picked by hashing a seed string. Avatar uses the name as the seed, so the same
 * name always gets the same colour.
 */
package app.avatar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

private val avatarColors = listOf(
    Color(0xFF2563EB), Color(0xFF7C3AED), Color(0xFFDB2777), Color(0xFFEA580C),
    Color(0xFF059669), Color(0xFF0891B2), Color(0xFF4F46E5), Color(0xFFB45309),
)

/** A round avatar showing the name's initial on a colour picked from [seed]. */
@Composable
fun ProfileImage(name: String, seed: String, imageUrl: String?, size: Dp) {
    // floorMod keeps the index in range for negative hash codes: a hashCode of -3 gives index 5,
    // where % would give -3 and throw.
    val color = avatarColors[Math.floorMod(seed.hashCode(), avatarColors.size)]
    // A blank or empty name shows "?".
    val initial = name.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    Box(Modifier.size(size).background(color, CircleShape), contentAlignment = Alignment.Center) {
        // The font size is 40% of the avatar size; for example, 40 dp gives 16 sp.
        Text(initial, color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = (size.value * 0.4f).sp)
    }
}

/** The avatar of a person known only by name. */
@Composable
fun Avatar(name: String, imageUrl: String?, size: Dp) {
    ProfileImage(name, name, imageUrl, size)
}
