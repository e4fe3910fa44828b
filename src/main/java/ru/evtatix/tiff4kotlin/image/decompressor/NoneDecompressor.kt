/*
 * Handles uncompressed blocks by returning the given array itself, with no copy.
 */
package ru.evtatix.tiff4kotlin.image.decompressor

import org.koin.core.annotation.Named
import org.koin.core.annotation.Single

@Single(binds = [TiffDecompressor::class])
@Named("NONE")
class NoneDecompressor : TiffDecompressor {
    override fun decompress(data: ByteArray): ByteArray = data
}
