package app.chat2

/** Strict parser for agent presence values. */
object PresenceNormalizer {
  /**
   * Case and surrounding whitespace are ignored; null or any other value yields null.
   */
  @JvmStatic
  fun normalize(raw: String?): String? =
    when (raw?.trim()?.lowercase()) {
      "online" -> "online"
      "away" -> "away"
      else -> null
    }
}
