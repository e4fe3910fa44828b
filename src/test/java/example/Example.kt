package example

import androidx.compose.ui.graphics.asSkiaBitmap
import kotlinx.coroutines.runBlocking
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.koin.core.context.startKoin
import org.koin.ksp.generated.defaultModule
import ru.evtatix.tiff4kotlin.imageBitmapsByGeoTiff
import java.io.File

/**
 * The library's example: decodes the TIFF file given first and writes each picture as a PNG into
 * the folder given second.
 */
fun main(args: Array<String>) = runBlocking {
    val output = File(args.getOrElse(1) { "." }).apply { mkdirs() }
    startKoin { modules(defaultModule) }
    val images = imageBitmapsByGeoTiff(args[0])
    if (images.isEmpty()) println("No picture decoded from ${args[0]}")
    images.forEachIndexed { index, image ->
        println("Picture $index: ${image.width} x ${image.height}")
        val png = Image.makeFromBitmap(image.asSkiaBitmap()).encodeToData(EncodedImageFormat.PNG)!!.bytes
        File(output, "picture_$index.png").writeBytes(png)
    }
}
