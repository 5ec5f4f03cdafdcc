/*
 * Describes an image format by a name plus an optional variant, with value equality on both. It
 * also defines the `Matcher` contract that `FormatDetector` calls with the header bytes it has
 * read.
 */
package app.format

class ImageFormat(val name: String, private val variant: String?) {
    companion object {
        val unknown: ImageFormat = ImageFormat("UNKNOWN", null)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageFormat) return false

        if (name != other.name) return false
        // Formats with the same name but different variants are unequal, even though `toString`
        // prints only the name.
        if (variant != other.variant) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Kotlin's `hashCode` on a null variant yields 0, so `unknown` hashes to `31 *
        // name.hashCode()`.
        result = 31 * result + variant.hashCode()
        return result
    }

    override fun toString(): String = name

    interface Matcher {
        /**
         * This is the number of leading bytes the matcher needs; the detector sizes its shared
         * header buffer to the largest such value.
         */
        val headerLength: Int
        fun match(
            header: ByteArray,
            headerLength: Int,
        ): ImageFormat
    }
}
