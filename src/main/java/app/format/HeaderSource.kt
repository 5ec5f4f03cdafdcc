/*
 * Recognises an image format from a file's first bytes by comparing fixed signatures at fixed
 * offsets. The checks run in order, so the first match wins. Every comparison is bounded by the
 * headerLength argument rather than by the array size, so bytes past what was read are never
 * looked at.
 */
package app.format

import app.format.HeaderFormats as F

class HeaderSource : ImageFormat.Matcher {
    // VP8X flags sit at byte 20.
    override val headerLength = 21

    override fun match(header: ByteArray, headerLength: Int): ImageFormat {
        // True only when all of b fits below headerLength and each byte equals header at offset
        // plus its index. For example, a 3-byte read of 00 00 01 fails the 4-byte ICO check.
        fun at(offset: Int, vararg b: Int) =
            offset + b.size <= headerLength && b.indices.all { header[offset + it] == b[it].toByte() }
        fun at(offset: Int, s: String) = at(offset, *s.map { it.code }.toIntArray())
        return when {
            at(0, 0xFF, 0xD8, 0xFF) -> F.JPEG
            at(0, "\u0089PNG\r\n\u001a\n") -> F.PNG
            at(0, "GIF87a") || at(0, "GIF89a") -> F.GIF
            at(0, "BM") -> F.BMP
            at(0, 0, 0, 1, 0) -> F.ICO
            at(4, "ftyp") && listOf("heic", "heix", "hevc", "hevx", "mif1", "msf1").any { at(8, it) } -> F.HEIF
            at(0, "RIFF") && at(8, "WEBP") -> when {
                at(12, "VP8 ") -> F.WEBP_SIMPLE
                at(12, "VP8L") -> F.WEBP_LOSSLESS
                // VP8X keeps its flags in byte 20, so with fewer than 21 bytes read the subtype
                // can't be told and the result is unknown.
                !at(12, "VP8X") || headerLength < 21 -> ImageFormat.unknown
                // The 0x02 flag is tested before 0x10, so flags 0x12 give WEBP_ANIMATED even
                // though 0x10 is set too.
                header[20].toInt() and 2 != 0 -> F.WEBP_ANIMATED
                header[20].toInt() and 0x10 != 0 -> F.WEBP_EXTENDED_WITH_ALPHA
                else -> F.WEBP_EXTENDED
            }
            at(0, 3, 0, 8, 0) -> F.strictOnly
            else -> ImageFormat.unknown
        }
    }
}
