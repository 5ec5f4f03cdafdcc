/*
 * Tests FormatDetector against HeaderSource's signatures, strict mode, extra matchers, short and
 * markable streams, and error wrapping. FormatDetector.instance is shared by every test, so reset
 * restores strict mode and the matchers after each one.
 */
package app.format

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class FormatDetectorTest {
    private fun b(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }
    private fun s(t: String) = t.toByteArray(Charsets.ISO_8859_1)
    private fun detect(bytes: ByteArray) = FormatDetector.detect(ByteArrayInputStream(bytes))
    private val unknown = ImageFormat.unknown

    /**
     * Runs after every test, so a strict flag or extra matcher set in one test can't change
     * another test's result.
     */
    @After fun reset() {
        FormatDetector.instance.setStrict(false).setMatchers(null)
    }

    @Test fun detectsHeaders() {
        // This is 20 bytes and leaves out byte 20, the VP8X flags. Each case appends its own flags
        // byte, which gives the 21 bytes HeaderSource needs.
        val vp8x = s("RIFF\u0000\u0000\u0000\u0000WEBPVP8X\n\u0000\u0000\u0000")
        assertEquals(HeaderFormats.JPEG, detect(b(0xFF, 0xD8, 0xFF, 0xE0, 0, 0x10) + s("JFIF")))
        assertEquals(HeaderFormats.PNG, detect(s("\u0089PNG\r\n\u001a\n\u0000\u0000\u0000\rIHDR")))
        assertEquals(HeaderFormats.GIF, detect(s("GIF89a")))
        assertEquals(HeaderFormats.HEIF, detect(s("\u0000\u0000\u0000\u0018ftypheic")))
        assertEquals(HeaderFormats.WEBP_LOSSLESS, detect(s("RIFF\u001a\u0000\u0000\u0000WEBPVP8L")))
        // Flags 0x10 alone give alpha. 0x12 also sets 0x02, which HeaderSource tests first, so it
        // reads as animated.
        assertEquals(HeaderFormats.WEBP_EXTENDED_WITH_ALPHA, detect(vp8x + b(0x10)))
        assertEquals(HeaderFormats.WEBP_ANIMATED, detect(vp8x + b(0x12)))
        assertEquals(unknown, detect(s("plain text, no image")))
    }

    @Test fun strictOnlyFormatNeedsStrictMode() {
        val xml = b(3, 0, 8, 0)
        // The bytes 03 00 08 00 match HeaderSource's last signature, yet outside strict mode the
        // result is still unknown.
        assertEquals(unknown, detect(xml))
        FormatDetector.instance.setStrict(true)
        assertEquals(HeaderFormats.strictOnly, detect(xml))
    }

    @Test fun extraMatcherAnswersWithItsLongerHeader() {
        val tag = ImageFormat("TAG", null)
        FormatDetector.instance.setMatchers(listOf(object : ImageFormat.Matcher {
            // The test expects the detector to read this longer 40-byte header for the matcher, so
            // byte 39 is present when match runs.
            override val headerLength = 40
            override fun match(header: ByteArray, headerLength: Int) =
                if (headerLength == 40 && header[39] == 7.toByte()) tag else unknown
        }))
        assertEquals(tag, detect(ByteArray(40).also { it[39] = 7 }))
    }

    @Test fun shortStreamMatchesOnlyWhatArrived() {
        assertEquals(unknown, detect(b(0, 0, 1))) // zero padding must not make ICO 00 00 01 00
    }

    @Test fun markableStreamIsRewound() {
        val input = ByteArrayInputStream(s("GIF89a"))
        FormatDetector.detect(input)
        // ByteArrayInputStream supports mark, so after detection the next read returns 'G' again.
        assertEquals('G'.code, input.read())
    }

    @Test fun detectSafelyMakesIOExceptionUnchecked() {
        val e = IOException()
        // Every read fails with e, and detectSafely is expected to rethrow it as a
        // RuntimeException whose cause is that same instance.
        val failing = object : InputStream() { override fun read(): Int = throw e }
        assertSame(e, assertThrows(RuntimeException::class.java) { FormatDetector.detectSafely(failing) }.cause)
    }
}
