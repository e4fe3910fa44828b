/*
 * Inflates one zlib-wrapped strip or tile from memory, reading the stream to its end and closing
 * it afterwards.
 */
package ru.evtatix.tiff4kotlin.image.decompressor

import org.koin.core.annotation.Named
import org.koin.core.annotation.Single
import java.util.zip.InflaterInputStream

/**
 * zlib (Deflate) data.
 */
@Single(binds = [TiffDecompressor::class])
@Named("DEFLATE")
class DeflateDecompressor : TiffDecompressor {
    override fun decompress(data: ByteArray): ByteArray = InflaterInputStream(data.inputStream()).use { it.readBytes() }
}
