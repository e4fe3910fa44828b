package ru.evtatix.tiff4kotlin.utils

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asSkiaBitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorInfo
import org.jetbrains.skia.ColorSpace
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.ImageInfo
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

enum class OsType { Android, Desktop }

/**
 * The platform the JVM runs on, told apart by Android's java.vendor.
 */
val osType: OsType =
    if (System.getProperty("java.vendor").orEmpty().contains("Android")) OsType.Android else OsType.Desktop

fun readFileBytes(path: String): ByteArray = File(path).readBytes()

fun collectGarbage() = System.gc()

/**
 * Releases the Skia bitmap behind [image]; the image must not be used afterwards.
 */
fun freeMemory(image: ImageBitmap) = image.asSkiaBitmap().close()

/**
 * Writes ARGB ints (0xAARRGGBB, row after row) into the Skia bitmap behind [image].
 */
fun setPixels(image: ImageBitmap, pixels: IntArray) {
    val bytes = ByteBuffer.allocate(pixels.size * 4).order(ByteOrder.LITTLE_ENDIAN)
    bytes.asIntBuffer().put(pixels)
    val info = ImageInfo(ColorInfo(ColorType.BGRA_8888, ColorAlphaType.UNPREMUL, ColorSpace.sRGB), image.width, image.height)
    image.asSkiaBitmap().installPixels(info, bytes.array(), image.width * 4)
}
