/*
 * Turns free-form country text, either an ISO two-letter code or an English name, into an
 * uppercase ISO code, and derives display data from that code. toCountryCode first retries with
 * the text before a comma, then checks two-letter codes, then looks the lowercase text up in a map
 * of English display names plus aliases, built on first use. getCountryInfo builds on that code to
 * pick a name, flag emoji and image address, and formatLocation joins an optional city with that
 * name.
 */
package app.chat.model

import java.util.Locale

object CountryCodes {

    fun toCountryCode(country: String?): String? {
        // Null input, text that is empty after trimming, or a placeholder per isUnknownPlace all
        // give null.
        val c = country?.trim() ?: return null
        if (c.isEmpty() || isUnknownPlace(c)) return null

        // Try the part before the first comma (e.g. "United States," -> "United States")
        val cClean = c.substringBefore(',', "").trim()
        if (cClean.isNotEmpty() && cClean != c) {
            toCountryCode(cClean)?.let { return it }
        }

        // ISO-2 code (e.g. US, MD)
        if (c.length == 2 && c.all { it.isLetter() }) {
            val upper = c.uppercase(Locale.US)
            if (upper == "UK") return "GB"
            if (upper in Locale.getISOCountries()) return upper
            return null
        }

        // Full country name: match against ISO country display names and aliases
        val name = c.lowercase(Locale.ROOT)
        // The map is built once, on the first name lookup; concurrent first calls may each build
        // the same map, and the last write is kept.
        val codeByName = countryByName ?: run {
            val map = mutableMapOf<String, String>()
            for (code in Locale.getISOCountries()) {
                val display = Locale("", code).getDisplayCountry(Locale.ENGLISH)
                // Skips codes the JDK has no English name for, where the display name falls back
                // to the code itself.
                if (display.isNotBlank() && !display.equals(code, ignoreCase = true)) {
                    map[display.lowercase(Locale.ROOT)] = code
                }
            }
            // Aliases are added last, so they replace any display name with the same key.
            map.putAll(aliasMap)
            countryByName = map
            map
        }
        return codeByName[name]
    }

    /**
     * Keys are lowercase so they match the lowercased input in toCountryCode.
     */
    private val aliasMap = mapOf(
        "united states" to "US", "united states of america" to "US", "usa" to "US", "america" to "US",
        "united kingdom" to "GB", "great britain" to "GB", "uk" to "GB", "england" to "GB",
        "russia" to "RU", "russian federation" to "RU",
        "south korea" to "KR", "korea, republic of" to "KR", "republic of korea" to "KR",
        "north korea" to "KP",
        "vietnam" to "VN", "viet nam" to "VN",
        "czech republic" to "CZ", "czechia" to "CZ",
        "ivory coast" to "CI", "côte d'ivoire" to "CI", "cote d'ivoire" to "CI",
        "syria" to "SY",
        "iran" to "IR",
        "tanzania" to "TZ",
        "bolivia" to "BO",
        "venezuela" to "VE",
        "moldova" to "MD",
        "macedonia" to "MK", "north macedonia" to "MK",
        "palestine" to "PS",
        "taiwan" to "TW",
        "hong kong" to "HK",
        "macau" to "MO", "macao" to "MO",
        "brunei" to "BN",
        "laos" to "LA",
        "myanmar" to "MM", "burma" to "MM",
        "cape verde" to "CV",
        "eswatini" to "SZ", "swaziland" to "SZ",
        "congo" to "CG", "republic of the congo" to "CG",
        "democratic republic of the congo" to "CD", "dr congo" to "CD", "drc" to "CD",
        "uae" to "AE", "united arab emirates" to "AE",
        "türkiye" to "TR", "turkiye" to "TR", "turkey" to "TR",
        "south africa" to "ZA",
        "nigeria" to "NG",
        "ghana" to "GH",
        "kenya" to "KE",
        "canada" to "CA",
        "mexico" to "MX",
        "brazil" to "BR",
        "india" to "IN",
        "china" to "CN",
        "japan" to "JP",
        "germany" to "DE",
        "france" to "FR",
        "spain" to "ES",
        "italy" to "IT",
        "netherlands" to "NL",
        "australia" to "AU",
        "new zealand" to "NZ",
        "ireland" to "IE",
        "poland" to "PL",
        "ukraine" to "UA",
        "saudi arabia" to "SA",
        "egypt" to "EG",
        "pakistan" to "PK",
        "bangladesh" to "BD",
        "indonesia" to "ID",
        "philippines" to "PH",
        "malaysia" to "MY",
        "singapore" to "SG",
        "thailand" to "TH"
    )

    /**
     * Volatile so that a map assigned by one thread is visible to the others.
     */
    @Volatile
    private var countryByName: Map<String, String>? = null

    fun isUnknownPlace(value: String): Boolean {
        val v = value.trim()
        // "Local" and "Unknown" match in any case; the dash must match exactly.
        return v.isEmpty() || v == "—" || v.equals("Local", true) || v.equals("Unknown", true)
    }

    /** Convert country (code or name) to code, display name, emoji flag and image URL. */
    fun getCountryInfo(country: String?): ResolvedCountry? {
        val code = toCountryCode(country) ?: return null
        // The name prefers the caller's own text when it is longer than two characters and has no
        // comma, so "usa" stays "usa". "US" instead becomes the English display name, and the code
        // itself is the last fallback.
        val name = country?.trim()?.takeIf { it.length > 2 && !it.contains(',') && !isUnknownPlace(it) }
            ?: Locale("", code).getDisplayCountry(Locale.ENGLISH).takeIf { it.isNotBlank() && !it.equals(code, true) }
            ?: code
        val cc = code.lowercase(Locale.US)
        val codeUpper = code.uppercase(Locale.US)
        // Adding 127397 moves each letter A–Z to its Unicode regional indicator symbol, and the
        // two symbols display together as the country's flag.
        val emoji = if (codeUpper.length == 2 && codeUpper.all { it in 'A'..'Z' }) {
            String(
                intArrayOf(
                    Character.codePointAt(codeUpper, 0) + 127397,
                    Character.codePointAt(codeUpper, 1) + 127397
                ),
                0,
                2
            )
        } else ""
        // The image address is built from the lowercase code.
        val flagImageUrl = "https://flagcdn.com/w80/$cc.png"
        return ResolvedCountry(code, name, emoji, flagImageUrl)
    }

    /** Format location as "City, Country", "City" or "Country" from an optional city and a country code or name. */
    fun formatLocation(city: String?, country: String?): String? {
        val info = getCountryInfo(country)
        // An unresolved country still shows its trimmed text unless it is a placeholder, so
        // "Atlantis" gives "Atlantis".
        val countryDisplay = info?.name ?: country?.trim()?.takeIf { it.isNotEmpty() && !isUnknownPlace(it) }
        val cityPart = city?.trim()?.takeIf { it.isNotEmpty() }
        // City "Paris" with "FR" gives "Paris, France"; with no city and no usable country the
        // result is null.
        return listOfNotNull(cityPart, countryDisplay).joinToString(", ").takeIf { it.isNotBlank() }
    }
}
