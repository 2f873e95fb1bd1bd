package app.badge

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Public
import androidx.compose.ui.graphics.vector.ImageVector

/** The small icon drawn on an avatar's corner. */
data class AvatarBadge(val icon: ImageVector)

/** A known location (a non-blank country or place label) gets the globe badge; none gets no badge. */
fun avatarBadgeFor(location: String): AvatarBadge? =
    if (location.isBlank()) null else AvatarBadge(Icons.Outlined.Public)
