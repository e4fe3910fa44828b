/*
 * Decodes TIFF LZW by reading codes bit by bit and building the string table as it goes: each
 * code's bytes are written out, and each new table entry extends the previous entry by one byte. A
 * clear code resets the table and the width. End-of-information, an undefined code or running out
 * of bits ends decoding with the bytes decoded so far.
 */
package ru.evtatix.tiff4kotlin.image.decompressor

import org.koin.core.annotation.Named
import org.koin.core.annotation.Single
import java.io.ByteArrayOutputStream

/**
 * TIFF LZW: codes of 9 to 12 bits, most significant bit first, the width growing one code early.
 */
@Single(binds = [TiffDecompressor::class])
@Named("LZW")
class LzwDecompressor : TiffDecompressor {
    override fun decompress(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        val table = arrayOfNulls<ByteArray>(4096)
        for (i in 0 until 256) table[i] = byteArrayOf(i.toByte())
        var nextCode = FIRST_CODE
        var width = 9
        var previous: ByteArray? = null
        var bitPosition = 0L
        while (bitPosition + width <= data.size * 8L) {
            var code = 0
            repeat(width) {
                val bit = (data[(bitPosition ushr 3).toInt()].toInt() shr (7 - (bitPosition and 7).toInt())) and 1
                code = (code shl 1) or bit
                bitPosition++
            }
            if (code == CLEAR_CODE) {
                nextCode = FIRST_CODE
                width = 9
                previous = null
                continue
            }
            if (code == END_OF_INFORMATION) break
            val entry = when {
                code < nextCode -> table[code] ?: break
                // A code one past the table repeats the previous entry plus the first byte of that
                // entry.
                code == nextCode && previous != null -> previous + previous[0]
                else -> break
            }
            out.write(entry)
            if (previous != null && nextCode < table.size) table[nextCode++] = previous + entry[0]
            previous = entry
            // This is the early change: once nextCode reaches 511, codes become 10 bits wide, and
            // widths stop growing at 12.
            if (nextCode + 1 >= 1 shl width && width < 12) width++
        }
        return out.toByteArray()
    }

    private companion object {
        const val CLEAR_CODE = 256
        const val END_OF_INFORMATION = 257
        const val FIRST_CODE = 258
    }
}
