/*
 * Three components, each 0..255, packed as major<<16 + minor<<8 + patch so comparison, equality
 * and hashing use one integer.
 */
package unnamed

class Version(
		val major: Int,
		val minor: Int,
		val patch: Int
) : Comparable<Version> {

	/**
	 * The two-part form sets patch to 0.
	 */
	constructor(major: Int, minor: Int) : this(major, minor, 0)

	private val packedCode: Int

	init {
		if (major !in 0..UByte.MAX_VALUE.toInt() ||
				minor !in 0..UByte.MAX_VALUE.toInt() ||
				patch !in 0..UByte.MAX_VALUE.toInt()) {
			throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
		}
		packedCode = (major shl 16) +
				(minor shl 8) +
				patch
	}

	/**
	 * Packed codes are at most 16777215, so the subtraction cannot overflow; e.g. 1.3.72 minus
	 * 1.2.255 gives 66376 - 66303 = 73.
	 */
	override fun compareTo(other: Version) = this.packedCode - other.packedCode

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Version) return false
		return packedCode == other.packedCode
	}

	override fun hashCode() = packedCode

	override fun toString(): String {
		return "$major.$minor.$patch"
	}

	companion object {
		val CURRENT = Version(1, 3, 72)
	}
}
