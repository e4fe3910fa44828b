package ru.evtatix.tiff4kotlin.image.decompressor

import org.koin.core.annotation.Named
import org.koin.core.annotation.Single
import java.io.ByteArrayOutputStream

/**
 * PackBits runs: a header n of 0..127 copies the next n + 1 bytes, -127..-1 repeats the next byte
 * 1 - n times, -128 is skipped.
 */
@Single(binds = [TiffDecompressor::class])
@Named("PACKBITS")
class PackBitsDecompressor : TiffDecompressor {
    override fun decompress(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        var position = 0
        while (position < data.size) {
            val header = data[position++].toInt()
            if (header >= 0) {
                val length = minOf(header + 1, data.size - position)
                out.write(data, position, length)
                position += length
            } else if (header != -128 && position < data.size) {
                repeat(1 - header) { out.write(data[position].toInt()) }
                position++
            }
        }
        return out.toByteArray()
    }
}
