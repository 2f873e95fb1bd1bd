package app.collect

/**
 * An associative array backed by a sorted hash array and an interleaved key/value array.
 *
 * [hashes] is a *sorted* array of the hashcodes of keys in this map.
 * [keys] is an array of key-value pairs `Array(2*size)`.
 */
internal class IndexedMap {
	lateinit var hashes: IntArray
	lateinit var keys : Array<Any?>
	@JvmField var size = 0

	//§ access

	fun indexOf(hash:Int, key:Any?):Int {
		val c = size
		if (c == 0) return -1

		val a = HashSearch.binarySearch(c, hash, hashes)
		// A negative search result is passed through unchanged as the miss result.
		if (a < 0 || key == keys[a shl 1]) return a

		var i = a+1
		while (i < c && hashes[i] == hash) {
			if (key == keys[i shl 1]) return i
			i++
		}
		val end = i
		i = a-1
		while (i >= 0 && hashes[i] == hash) {
			if (key == keys[i shl 1]) return i
			i--
		}
		// not found: encode the position after the run of equal hashes
		return end.inv()
	}

	/**
	 * Same search as indexOf, with null keys stored under hash 0.
	 */
	fun indexOfNull():Int {
		val c = size
		if (c == 0) return -1
		val a = HashSearch.binarySearch(c, 0, hashes)
		if (a < 0 || keys[a shl 1] == null) return a
		var i = a+1
		while (i < c && hashes[i] == 0) {
			if (keys[i shl 1] == null) return i
			i++
		}
		val end = i
		i = a-1
		while (i >= 0 && hashes[i] == 0) {
			if (keys[i shl 1] == null) return i
			i--
		}
		// not found: encode the position after the run of zero hashes
		return end.inv()
	}

	//§ equals hashCode toString

	override fun equals(other:Any?):Boolean {
		if (this === other) return true
		return try {
			when (other) {
			is IndexedMap -> size == other.size && run {
				var i = 0
				while (i < size) {
					val k = keys[i+i]
					val v = keys[i+i + 1]
					// A null key is looked up through indexOfNull, because it has no hashCode.
					val idx = k?.hashCode()?.let { h -> other.indexOf(h, k) } ?: other.indexOfNull()
					val V = if (idx < 0) null else other.keys[(idx shl 1) + 1]
					// A null value also needs a presence check, since a missing key reads as null
					// too.
					if (if (v == null) V != null || (if (k == null) other.indexOfNull() else other.indexOf(k.hashCode(), k)) < 0 else v != V) return@run false
					i++
				}
				true
			}
			else -> {
				other is Map<*, *> && size == other.size && run {
					var i = 0
					val other = other as Map<Any?, Any?>
					while (i < size) {
						val k = keys[i+i]
						val v = keys[i+i + 1]
						val V = other[k]
						if (if (v == null) V != null || !other.containsKey(k) else v != V) return@run false
						i++
					}
					true
				}
			} }
		}
		catch (_:NullPointerException) { false }
		catch (_:ClassCastException) { false }
	}

	override fun hashCode():Int {
		var r = 0
		val keys = keys
		val hashes = hashes
		val end = size
		var i = 0; var j = 1
		while (i < end) {
			// Each entry adds value hash xor stored key hash, so the result does not depend on
			// entry order.
			r += (keys[j]?.hashCode() ?: 0) xor hashes[i]
			i++; j+=2 }
		return r
	}

	override fun toString():String {
		if (size <= 0) return "{}"
		val r = StringBuilder(size * 28)
		r.append('{')
		for (i in 0 until size) {
			if (i > 0) r.append(", ")
			val v0 = keys[i shl 1]
			// A map holding itself prints a placeholder instead of recursing forever.
			if (v0 !== this) r.append(v0) else r.append("(this Map)")
			r.append('=')
			val v1 = keys[(i shl 1) + 1]
			if (v1 !== this) r.append(v1) else r.append("(this Map)")
		}
		r.append('}')
		return r.toString()
	}
}
