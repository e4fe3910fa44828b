package ru.evtatix.tiff4kotlin

import androidx.compose.ui.graphics.ImageBitmap
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.ksp.generated.defaultModule
import org.koin.mp.KoinPlatform
import java.io.File

/**
 * The test pictures under src/test/resources were made once with GDAL 3.6 from ENVI grids of
 * 100 x 90 pixels whose values are given by the functions below; each test names the
 * gdal_translate options of its file (all with -a_srs EPSG:4326 -a_ullr 30 60 31 59).
 */
const val WIDTH = 100
const val HEIGHT = 90

fun red(x: Int, y: Int) = (x * 7 + y * 3) % 256
fun green(x: Int, y: Int) = (x * y) % 256
fun blue(x: Int, y: Int) = (x * x + y * y) % 256

fun grid(pixel: (x: Int, y: Int) -> Int) = IntArray(WIDTH * HEIGHT) { pixel(it % WIDTH, it / WIDTH) }

fun argb(alpha: Int, red: Int, green: Int, blue: Int) = (alpha shl 24) or (red shl 16) or (green shl 8) or blue

fun resourceFile(name: String) = File(object {}.javaClass.getResource("/$name")!!.toURI())

fun ImageBitmap.pixels() = IntArray(width * height).also { readPixels(it) }

/** Starts Koin with the library's module once for all tests, as a caller does. */
fun libraryKoin(): Koin = KoinPlatform.getKoinOrNull() ?: startKoin { modules(defaultModule) }.koin
