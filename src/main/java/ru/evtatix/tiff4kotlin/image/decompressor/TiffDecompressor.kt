package ru.evtatix.tiff4kotlin.image.decompressor

/**
 * Decompresses one strip or tile; registered in Koin under the name of its Compression.
 */
interface TiffDecompressor {
    fun decompress(data: ByteArray): ByteArray
}
