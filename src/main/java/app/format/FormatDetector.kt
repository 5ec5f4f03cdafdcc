/*
 * Identifies an image format by reading a fixed-size header from a stream and matching it, first
 * against a built-in header source and then against optional caller-supplied matchers. A single
 * shared instance is created lazily, and the static `detect` and `detectSafely` functions delegate
 * to it. `setStrict` and `setMatchers` change that shared state for every later caller. The buffer
 * length is recomputed whenever the matchers change, so it always covers the longest header any
 * matcher needs.
 */
package app.format

import app.io.Failures
import app.io.Streams
import java.io.IOException
import java.io.InputStream
import kotlin.math.max

/**
 * The constructor is private, so callers configure the lazily created instance through the chained
 * setters rather than building their own detector.
 */
class FormatDetector private constructor() {
    private val headerSource: HeaderSource = HeaderSource()
    private var matchers: List<ImageFormat.Matcher>? = null
    private var strict: Boolean = false
    private var headerSize: Int = 0

    init {
        computeHeaderSize()
    }

    fun detectFormat(stream: InputStream): ImageFormat {
        val header = ByteArray(headerSize)
        val headerLength = readInto(headerSize, stream, header)

        var format = headerSource.match(header, headerLength)
        // A result of `HeaderFormats.strictOnly` is accepted only in strict mode. Otherwise it is
        // downgraded to unknown, and the custom matchers get a chance at the same header.
        if (format == HeaderFormats.strictOnly && !strict) {
            format = ImageFormat.unknown
        }
        if (format !== ImageFormat.unknown) {
            return format
        }
        val localMatchers = matchers
        if (localMatchers != null) {
            // Matchers are tried in list order, and the first one that returns something other
            // than unknown wins, so list order decides ties.
            for (matcher in localMatchers) {
                val matched = matcher.match(header, headerLength)
                if (matched !== ImageFormat.unknown) {
                    return matched
                }
            }
        }

        return ImageFormat.unknown
    }

    /**
     * The result is the maximum of the source's length and every matcher's `headerLength`. For
     * example, with a source length of 12 and matchers needing 8 and 32, the result is 32.
     */
    private fun computeHeaderSize() {
        headerSize = headerSource.headerLength
        val localMatchers = matchers
        if (localMatchers != null) {
            for (matcher in localMatchers) {
                headerSize = max(headerSize, matcher.headerLength)
            }
        }
    }

    fun setStrict(strict: Boolean): FormatDetector {
        this.strict = strict
        return this
    }

    fun setMatchers(matchers: List<ImageFormat.Matcher>?): FormatDetector {
        this.matchers = matchers
        // The header size must be recomputed here, or a matcher needing more bytes would be handed
        // a buffer that is too short.
        computeHeaderSize()
        return this
    }

    companion object {
        @JvmStatic
        val instance: FormatDetector by lazy {
            FormatDetector()
        }

        @Throws(IOException::class)
        fun detect(stream: InputStream): ImageFormat = instance.detectFormat(stream)

        @JvmStatic
        fun detectSafely(stream: InputStream): ImageFormat {
            try {
                return detect(stream)
            } catch (e: IOException) {
                // Checked `IOException`s are converted through `Failures.propagate`, and its
                // result is thrown, so callers need no `throws` clause.
                throw Failures.propagate(e)
            }
        }

        @Throws(IOException::class)
        private fun readInto(
            length: Int,
            stream: InputStream,
            bytes: ByteArray,
        ): Int {
            // This fails with `IllegalStateException` if the buffer is shorter than the requested
            // length.
            check(bytes.size >= length)
            // On streams that support `mark`, the header bytes are read and then `reset` in
            // `finally`, so the caller can still read the stream from the start. Without mark
            // support, those bytes stay consumed.
            if (stream.markSupported()) {
                try {
                    stream.mark(length)
                    return Streams.readFully(stream, bytes, 0, length)
                } finally {
                    stream.reset()
                }
            }
            return Streams.readFully(stream, bytes, 0, length)
        }
    }
}
