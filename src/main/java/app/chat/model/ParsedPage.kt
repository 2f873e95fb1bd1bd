package app.chat.model

/**
 * A [ParsedPage] represents a page URL split into its parts.
 *
 * @property host The possibly omitted host for the absolute URL of the page.
 * @property path The URL path of the page.
 * @property query The possibly omitted query part of the URL of the page.
 * @property fragment The possibly omitted fragment part of the URL of the page.
 * @property absolute The absolute URL of the page.
 * @constructor Constructs a [ParsedPage].
 */
data class ParsedPage (
	val host: String?,
	val path: String,
	val query: String?,
	val fragment: String?,
	val absolute: String?
) {

	/**
	 * Constructs a URL from the [host], [path], [query], and [fragment].
	 *
	 * @param ownHosts Hosts for which the URL is left relative; a leading `www.` is ignored.
	 * @return The constructed URL, prefixed with [host] unless it is one of [ownHosts].
	 */
	fun buildUrl (ownHosts: List<String>): String {
		val rawUrlBuilder = StringBuilder()

		// A blank path becomes "/", so the built URL is never empty.
		rawUrlBuilder.append(if (path.isBlank()) "/" else path)

		if (!query.isNullOrBlank()) {
			rawUrlBuilder.append('?').append(query)
		}

		if (!fragment.isNullOrBlank()) {
			rawUrlBuilder.append('#').append(fragment)
		}

		val rawUrl = rawUrlBuilder.toString()

		if (host != null) {
			val hostWithoutWww = host.removePrefix("www.")
			if (ownHosts.isNotEmpty()) {
				for (ownHost in ownHosts) {
					if (hostWithoutWww != ownHost.removePrefix("www.")) {
						continue
					} else {
						// A matching own host gives a relative URL like "/p?q=1#f".
						return rawUrl
					}
				}
			}
			// The host is prepended as is, with no scheme or separator added.
			return host + rawUrl
		} else {
			return rawUrl
		}
	}
}
