package app.theme

import androidx.compose.ui.graphics.Color

/** The "Visitor is typing" line in inbox rows. */
val TypingColor = Color(0xFF16A34A)

/** Presence dot of an agent who is online but away. */
val BusyColor = Color(0xFFF59E0B)

/** Presence dot of an agent who is online. */
val OnlineColor = Color(0xFF22C55E)
