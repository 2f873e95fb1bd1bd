/*
 * Classifies hosts as loopback, tunnel, private IPv4 or local-network names, and decides whether a
 * server-supplied host should be replaced. Every classifier first runs normalizeHost, which strips
 * a ws or http scheme, any path and port, and outer dots, or returns the inside of a bracketed
 * IPv6 literal. shouldRewriteHost combines these checks, while toUri and rewriteForEmulator work
 * on whole URL strings.
 */
package app.realtime

import java.net.URI

/// Dev, tunnel and private-network host detection helpers. Hosts are
/// normalized first (scheme, path, port and brackets stripped).

val devPorts = setOf(8080, 8081, 6001)

/**
 * Matched as the exact host or as a parent domain, so "abc.ngrok-free.app" counts as a tunnel
 * host.
 */
val tunnelHosts = listOf(
    "ngrok-free.app",
    "ngrok.io",
    "ngrok.app",
    "loca.lt",
    "trycloudflare.com",
    "serveo.net",
    "localhost.run"
)

val internalDomains = listOf("local", "", "internal", "home", "docker", "localdomain")

fun isIpv4Address(host: String): Boolean {
    val parts = host.split('.')
    if (parts.size != 4) return false
    return parts.all { part ->
        val n = part.toIntOrNull()
        n != null && n in 0..255
    }
}

fun isLocalHostname(host: String): Boolean {
    val h = normalizeHost(host)
    if (h.isEmpty()) return false
    if (isIpv4Address(h)) return false
    // A colon survives normalizeHost only in a bracketed IPv6 literal such as "::1", and such
    // hosts are never local names.
    if (h.contains(':')) return false

    val hLower = h.lowercase()
    if (internalDomains.any { d -> hLower == d || hLower.endsWith(".$d") }) return true

    // A name with no dot at all is a single-label host, such as "devbox", and counts as local.
    return !h.contains('.')
}

fun isLoopbackHost(host: String): Boolean {
    val h = normalizeHost(host).lowercase()
    return when (h) {
        "localhost", "127.0.0.1", "https://example.net/id/garnet", "::1", "0.0.0.0" -> true
        else -> false
    }
}

fun isPrivateIpv4Address(host: String): Boolean {
    val h = normalizeHost(host)
    if (h == "::1" || h.equals("https://example.net/id/garnet", ignoreCase = true)) return true
    val parts = h.split('.')
    if (parts.size != 4) return false
    // Because map is inline, this return leaves the whole function, so any non-numeric part gives
    // false.
    val octets = parts.map { it.toIntOrNull() ?: return false }
    if (octets.any { it !in 0..255 }) return false
    val a = octets[0]
    val b = octets[1]

    if (a == 127) return true
    if (a == 0) return true
    if (a == 10) return true
    if (a == 169 && b == 254) return true
    if (a == 192 && b == 168) return true
    if (a == 172 && b in 16..31) return true
    return false
}

fun isTunnelHost(host: String): Boolean {
    val h = normalizeHost(host).lowercase()
    return tunnelHosts.any { d -> h == d || h.endsWith(".$d") }
}

fun shouldRewriteHost(host: String, originalHost: String): Boolean {
    val h = normalizeHost(host)
    if (h.isEmpty()) return true
    if (originalHost.isNotEmpty()) {
        val orig = normalizeHost(originalHost)
        if (h.equals(orig, ignoreCase = true)) return false
    }

    if (isLoopbackHost(h) || isTunnelHost(h) || isLocalHostname(h)) return true

    if (isPrivateIpv4Address(h)) {
        val orig = normalizeHost(originalHost)
        if (!orig.isEmpty() && !isIpv4Address(orig) && !orig.contains(':')
            && !isLoopbackHost(orig) && !isTunnelHost(orig) && !isLocalHostname(orig)
            && orig.contains('.')) {
            return true
        }
        return false
    }

    return false
}

fun toUri(raw: String?): URI? {
    var trimmed = raw?.trim() ?: ""
    if (trimmed.isEmpty()) return null
    if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")
        && !trimmed.startsWith("ws://") && !trimmed.startsWith("wss://")) {
        trimmed = "https://$trimmed"
    }
    return runCatching { URI(trimmed) }.getOrNull()
}

fun rewriteForEmulator(url: String, isEmulator: Boolean): String {
    if (!isEmulator) return url
    return url
        .replace("://localhost", "://10.0.2.2")
        .replace("://127.0.0.1", "://10.0.2.2")
        .replace("://[::1]", "://10.0.2.2")
        .replace("://0.0.0.0", "://10.0.2.2")
}

fun normalizeHost(host: String): String {
    val trimmed = host.trim()
    if (trimmed.isEmpty()) return ""
    var h = trimmed
        .removePrefix("https://")
        .removePrefix("http://")
        .removePrefix("wss://")
        .removePrefix("ws://")
    // Bracketed IPv6 literal: return the address inside the brackets as is
    if (h.startsWith("[") && h.contains("]")) {
        return h.substring(1, h.indexOf(']'))
    }
    h = h.substringBefore('/')
    h = h.substringBefore(':')
    h = h.trim().trim('.')
    return h
}
