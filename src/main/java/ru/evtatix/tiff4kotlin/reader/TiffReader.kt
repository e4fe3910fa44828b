package ru.evtatix.tiff4kotlin.reader

import androidx.compose.ui.graphics.ImageBitmap
import ru.evtatix.tiff4kotlin.model.directory.TiffDirectory

/**
 * parseImages suspends, so it must be called from a coroutine or another suspend function.
 */
interface TiffReader {
    /**
     * Parses all directories from the TIFF data
     */
    fun parse(data: ByteArray): List<TiffDirectory>

    /**
     * Parses images from the TIFF data
     */
    suspend fun parseImages(data: ByteArray): List<ImageBitmap>
}
