/*
 * Fixed ImageFormat values that HeaderSource returns for recognised headers. WebP gets one value
 * per subtype, told apart by the second argument, while every other format passes null there.
 */
package app.format

object HeaderFormats {
    val JPEG = ImageFormat("JPEG", null)
    val PNG = ImageFormat("PNG", null)
    val GIF = ImageFormat("GIF", null)
    val BMP = ImageFormat("BMP", null)
    val ICO = ImageFormat("ICO", null)
    val HEIF = ImageFormat("HEIF", null)
    val WEBP_SIMPLE = ImageFormat("WEBP", "simple")
    val WEBP_LOSSLESS = ImageFormat("WEBP", "lossless")
    val WEBP_EXTENDED = ImageFormat("WEBP", "extended")
    val WEBP_EXTENDED_WITH_ALPHA = ImageFormat("WEBP", "extended_alpha")
    val WEBP_ANIMATED = ImageFormat("WEBP", "animated")

    // Android's compiled binary XML: only strict mode accepts it.
    val strictOnly = ImageFormat("BINARY_XML", null)
}
