/*
 * Checks decoding against pictures whose pixels follow the grid functions of the test support. It
 * resolves TiffReader, the decompressors and the interpolator from the one Koin started by
 * libraryKoin, decodes resource files to single pictures and compares them pixel for pixel with
 * expected ARGB grids. The cases cover compressions, strips, tiles, planar data, BigTIFF, alpha,
 * stretched wide samples, no-data and decompressor registration.
 */
package ru.evtatix.tiff4kotlin

import kotlinx.coroutines.runBlocking
import org.koin.core.qualifier.named
import ru.evtatix.tiff4kotlin.image.decompressor.TiffDecompressor
import ru.evtatix.tiff4kotlin.image.interpolator.ImageBitmapInterpolator
import ru.evtatix.tiff4kotlin.image.interpolator.InterpolationMode
import ru.evtatix.tiff4kotlin.image.interpolator.ShrinkMode
import ru.evtatix.tiff4kotlin.model.tags.TiffFieldType
import ru.evtatix.tiff4kotlin.model.tags.TiffTags
import ru.evtatix.tiff4kotlin.reader.TiffReader
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.DeflaterOutputStream
import kotlin.io.path.createTempFile
import kotlin.io.path.writeText
import kotlin.math.roundToInt
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ImageDecodingTest {
    /**
     * This is the global Koin, the same one the parser queries through KoinPlatform.
     */
    private val koin = libraryKoin()
    private val rgbGrid = grid { x, y -> argb(255, red(x, y), green(x, y), blue(x, y)) }

    /**
     * single() fails the test unless the file yields exactly one picture.
     */
    private fun decode(name: String) = runBlocking { koin.get<TiffReader>().parseImages(resourceFile(name).readBytes()) }.single()

    @Test
    fun `imageBitmapsByGeoTiff decodes a file and gives nothing for a file that is no TIFF`() = runBlocking {
        val image = imageBitmapsByGeoTiff(resourceFile("rgb.tif").path).single()
        assertEquals(WIDTH to HEIGHT, image.width to image.height)
        assertContentEquals(rgbGrid, image.pixels())
        val notTiff = createTempFile(suffix = ".tif").apply { writeText("not a TIFF file") }
        // A file that is no TIFF must give an empty list rather than an exception.
        assertTrue(imageBitmapsByGeoTiff(notTiff.toString()).isEmpty())
    }

    /**
     * rgb_lzw_predictor2.tif: -co INTERLEAVE=PIXEL -co BLOCKYSIZE=7 -co COMPRESS=LZW -co PREDICTOR=2;
     * rgb_deflate_tiled.tif: -co COMPRESS=DEFLATE -co TILED=YES -co BLOCKXSIZE=16 -co BLOCKYSIZE=16;
     * rgb_packbits_planar.tif: -co COMPRESS=PACKBITS -co INTERLEAVE=BAND (all -co PHOTOMETRIC=RGB);
     * rgb_bigtiff.tif: see TiffReaderParseTest, its strip offsets are LONG8.
     */
    @Test
    fun `each compression, strips, tiles, both planar configurations and BigTIFF decode to the grid`() {
        // Each file must match the RGB grid exactly, and the file name labels any failure.
        for (name in listOf("rgb_lzw_predictor2.tif", "rgb_deflate_tiled.tif", "rgb_packbits_planar.tif", "rgb_bigtiff.tif")) {
            val image = decode(name)
            assertEquals(WIDTH to HEIGHT, image.width to image.height, name)
            assertContentEquals(rgbGrid, image.pixels(), name)
        }
        // rgb_bigtiff.tif with its SHORT strip byte counts moved to LONG8 values appended at its end.
        val bytes = resourceFile("rgb_bigtiff.tif").readBytes()
        // In BigTIFF the first IFD offset is the LONG8 at byte 8; an IFD starts with an 8-byte
        // entry count, followed by 20-byte entries whose value field begins 12 bytes in.
        val file = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val ifd = file.getLong(8).toInt()
        val entry = (0 until file.getLong(ifd).toInt()).map { ifd + 8 + it * 20 }.first { file.getShort(it).toInt() == TiffTags.STRIP_BYTE_COUNTS.tagId }
        // After put, the position sits at the old end, so the four relative putLong calls append
        // 32 bytes there; the entry is then retyped to LONG8 and its value field is pointed at
        // those bytes.
        val patched = ByteBuffer.allocate(bytes.size + 32).order(ByteOrder.LITTLE_ENDIAN).put(bytes)
        repeat(4) { patched.putLong(file.getShort(entry + 12 + it * 2).toLong() and 0xFFFF) }
        patched.putShort(entry + 2, TiffFieldType.LONG8.id.toShort()).putLong(entry + 12, bytes.size.toLong())
        assertContentEquals(rgbGrid, runBlocking { koin.get<TiffReader>().parseImages(patched.array()) }.single().pixels())
    }

    /** rgba.tif: -co INTERLEAVE=PIXEL -co PHOTOMETRIC=RGB -co ALPHA=YES, alpha (x + y) */
    @Test
    fun `an alpha extra sample gives the alpha`() {
        // Alpha x + y reaches at most 99 + 89 = 188, and 8-bit alpha is scaled by 255 / 255, so it
        // comes back unchanged.
        assertContentEquals(grid { x, y -> argb(x + y, red(x, y), green(x, y), blue(x, y)) }, decode("rgba.tif").pixels())
    }

    /**
     * u16_big_endian.tif: UInt16 x * 200 + y * 3, 0 at (0, 0): -a_nodata 0 -co ENDIANNESS=BIG -co COMPRESS=LZW -co PREDICTOR=2;
     * f32_predictor3.tif: Float32 x * 1.5 - y * 0.75, -9999 at (3, 3): -a_nodata -9999 -co COMPRESS=DEFLATE -co PREDICTOR=3.
     */
    @Test
    fun `wide samples are stretched from their smallest to their largest value, no-data transparent`() {
        // (0, 0) is no-data, so the stretch range runs from 3 at (0, 1) to 99 × 200 + 89 × 3 =
        // 20067 at (99, 89).
        val u16 = grid { x, y ->
            val grey = ((x * 200 + y * 3 - 3f) * 255 / (20067f - 3f)).roundToInt()
            if (x == 0 && y == 0) 0 else argb(255, grey, grey, grey)
        }
        assertContentEquals(u16, decode("u16_big_endian.tif").pixels())
        // With (3, 3) left out, the range runs from -89 × 0.75 = -66.75 at (0, 89) to 99 × 1.5 =
        // 148.5 at (99, 0).
        val f32 = grid { x, y ->
            val grey = ((x * 1.5f - y * 0.75f + 66.75f) * 255 / (148.5f + 66.75f)).roundToInt()
            if (x == 3 && y == 3) 0 else argb(255, grey, grey, grey)
        }
        assertContentEquals(f32, decode("f32_predictor3.tif").pixels())
    }

    @Test
    fun `decompressors are registered under their compression names`() {
        val data = byteArrayOf(1, 2, 2, 2, 2, 3)
        val deflated = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(data) } }.toByteArray()
        assertContentEquals(data, koin.get<TiffDecompressor>(named("NONE")).decompress(data))
        assertContentEquals(data, koin.get<TiffDecompressor>(named("DEFLATE")).decompress(deflated))
        // A literal run of two, a skipped -128 header, a repeat of four, a literal of one.
        val packed = byteArrayOf(1, 1, 2, -128, -3, 2, 0, 3)
        assertContentEquals(byteArrayOf(1, 2, 2, 2, 2, 2, 3), koin.get<TiffDecompressor>(named("PACKBITS")).decompress(packed))
        // 9-bit codes 1, 2, 258 ("1 2"), EndOfInformation.
        val lzw = byteArrayOf(0x00, 0x80.toByte(), 0xA0.toByte(), 0x50, 0x10)
        // After codes 1 and 2, table entry 258 holds 1, 2, so code 258 outputs those two bytes
        // again.
        assertContentEquals(byteArrayOf(1, 2, 1, 2), koin.get<TiffDecompressor>(named("LZW")).decompress(lzw))
    }

    @Test
    fun `interpolation NONE keeps the same pictures`() {
        val images = listOf(decode("rgb.tif"))
        val kept = koin.get<ImageBitmapInterpolator>().interpolateImageBitmaps(images, InterpolationMode.NONE, ShrinkMode.NONE)
        // assertSame requires the very same instance, not merely an equal picture.
        assertSame(images.single(), kept.single())
    }
}
