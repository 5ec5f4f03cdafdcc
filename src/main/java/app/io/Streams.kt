/*
 * Fills a byte range from a stream even when a single read returns fewer bytes than asked.
 */
package app.io

import java.io.InputStream

object Streams {
    // Reads until length bytes or the end of the stream; returns the count read.
    fun readFully(stream: InputStream, bytes: ByteArray, offset: Int, length: Int): Int {
        var n = 0
        while (n < length) {
            val r = stream.read(bytes, offset + n, length - n)
            // read returns -1 at the end of the stream; stopping here keeps a short stream from
            // looping forever.
            if (r < 0) break
            n += r
        }
        return n
    }
}
