package ru.evtatix.tiff4kotlin.image

import ru.evtatix.tiff4kotlin.model.directory.TiffDirectory

interface TiffDirectoryImageParser {
    /**
     * Decodes the picture of [dir] from [data], its tiles, else its strips, one after another.
     * Returns null when the directory cannot be decoded.
     */
    fun decodePixels(dir: TiffDirectory, data: ByteArray): DecodedImage?
}

/**
 * A decoded picture: ARGB ints (0xAARRGGBB), row after row from the top.
 */
class DecodedImage(val width: Int, val height: Int, val pixels: IntArray)
