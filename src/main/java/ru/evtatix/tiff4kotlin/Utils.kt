package ru.evtatix.tiff4kotlin

import androidx.compose.ui.graphics.ImageBitmap
import org.koin.mp.KoinPlatform
import ru.evtatix.tiff4kotlin.image.interpolator.ImageBitmapInterpolator
import ru.evtatix.tiff4kotlin.image.interpolator.InterpolationMode
import ru.evtatix.tiff4kotlin.image.interpolator.ShrinkMode
import ru.evtatix.tiff4kotlin.reader.TiffReader
import ru.evtatix.tiff4kotlin.utils.OsType
import ru.evtatix.tiff4kotlin.utils.collectGarbage
import ru.evtatix.tiff4kotlin.utils.freeMemory
import ru.evtatix.tiff4kotlin.utils.osType
import ru.evtatix.tiff4kotlin.utils.readFileBytes

/**
 * Decodes a GeoTIFF file into a list of [ImageBitmap]s, applying optional interpolation and shrink modes.
 *
 * This function reads the raw bytes of a GeoTIFF image from the given [path], parses it into one or more images,
 * optionally interpolates the images and filters them based on size constraints, and returns the final list of
 * [ImageBitmap]s. It also manages memory cleanup for intermediate images when necessary.
 *
 * @param path The file system path to the GeoTIFF file.
 * @param interpolationMode The interpolation mode to apply to the parsed images (default is [InterpolationMode.NONE]).
 * @param shrinkMode The shrink mode to apply to the parsed images (default is [ShrinkMode.NONE]).
 * @param mustBeDrawable Whether the resulting images must not exceed the maximum allowed Canvas size on android (default is `true`).
 * @return A list of [ImageBitmap]s decoded from the GeoTIFF file, or an empty list if decoding fails.
 */
suspend fun imageBitmapsByGeoTiff(
    path: String,
    interpolationMode: InterpolationMode = InterpolationMode.NONE,
    shrinkMode: ShrinkMode = ShrinkMode.NONE,
    mustBeDrawable: Boolean = true
): List<ImageBitmap> {
    println("try decode")
    try {
        val tiffReader = KoinPlatform.getKoin().get<TiffReader>()
        val imageInterpolator = KoinPlatform.getKoin().get<ImageBitmapInterpolator>()
        val buf = readFileBytes(path)
        val originalImages = tiffReader.parseImages(buf)
        val interpolatedImages = imageInterpolator.interpolateImageBitmaps(
            images = originalImages,
            interpolationMode = interpolationMode,
            shrinkMode = shrinkMode
        )
        originalImages.forEach {
            if (!interpolatedImages.contains(it)) {
                freeMemory(it)
            }
        }
        collectGarbage()
        return if (mustBeDrawable && osType == OsType.Android)
            interpolatedImages.filter {
                // 4 bytes per pixel must stay below the 100 MiB canvas limit
                (it.width.toLong() * it.height * 4 < 104857600).also { can ->
                    if (!can) {
                        freeMemory(it)
                    }
                }
            }
        else
            interpolatedImages
    } catch (e: Exception) {
        e.printStackTrace()
    }
    collectGarbage()
    return listOf()
}
