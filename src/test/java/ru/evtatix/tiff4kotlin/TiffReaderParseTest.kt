/*
 * Checks TiffReader.parse on resource files and hand-made headers: tag values, byte order, GeoTIFF
 * keys, refusal of bytes that are no TIFF header, key parsing from raw arrays, and tag lookup by
 * number. The reader comes from the shared Koin of libraryKoin.
 */
package ru.evtatix.tiff4kotlin

import ru.evtatix.tiff4kotlin.image.enums.Compression
import ru.evtatix.tiff4kotlin.image.enums.PhotometricInterpretation
import ru.evtatix.tiff4kotlin.model.directory.ParsedGeoKeys
import ru.evtatix.tiff4kotlin.model.tags.GeoTiffTags
import ru.evtatix.tiff4kotlin.model.tags.TiffTags
import ru.evtatix.tiff4kotlin.reader.TiffReader
import ru.evtatix.tiff4kotlin.utils.TiffByteOrder
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

class TiffReaderParseTest {
    private val reader = libraryKoin().get<TiffReader>()

    /** rgb.tif: -co INTERLEAVE=PIXEL -co BLOCKYSIZE=7 -co PHOTOMETRIC=RGB */
    @Test
    fun `parse gives the tags and geo keys of a little-endian GeoTIFF`() {
        val dir = reader.parse(resourceFile("rgb.tif").readBytes()).single()
        assertEquals(WIDTH, dir.imageWidth?.single())
        assertEquals(HEIGHT, dir.imageHeight?.single())
        assertContentEquals(intArrayOf(8, 8, 8), dir.bitsPerSample)
        assertEquals(Compression.NONE, dir.compression)
        assertEquals(PhotometricInterpretation.RGB, dir.photometricInterpretation)
        assertEquals(7, dir.rowsPerStrip?.single())
        // Seven-row strips over 90 rows make (90 + 6) / 7 = 13 strips.
        assertEquals(13, dir.stripOffsets?.size)
        // Raster point (0, 0, 0) is tied to model point (30, 60, 0), the upper-left corner given
        // by -a_ullr.
        assertContentEquals(doubleArrayOf(0.0, 0.0, 0.0, 30.0, 60.0, 0.0), dir.modelTiepoint)
        assertEquals(TiffByteOrder.LITTLE_ENDIAN, dir.byteOrder)
        val keys = dir.parsedGeoKeys.keys
        assertEquals(2, keys[1024])
        assertEquals(4326, keys[2048])
        assertEquals("WGS 84", keys[2049])
    }

    /** u16_big_endian.tif: see ImageDecodingTest; rgb_bigtiff.tif: rgb.tif's options with -co BIGTIFF=YES */
    @Test
    fun `big-endian and BigTIFF files parse to the same size`() {
        for ((name, order) in listOf("u16_big_endian.tif" to TiffByteOrder.BIG_ENDIAN, "rgb_bigtiff.tif" to TiffByteOrder.LITTLE_ENDIAN)) {
            val dir = reader.parse(resourceFile(name).readBytes()).single()
            assertEquals(WIDTH, dir.imageWidth?.single(), name)
            assertEquals(HEIGHT, dir.imageHeight?.single(), name)
            assertEquals(order, dir.byteOrder, name)
        }
    }

    @Test
    fun `headers that are no TIFF are refused`() {
        // The four headers are: too short for a header; a byte-order pair that is neither II nor
        // MM; version 41 instead of 42; and BigTIFF version 43 with an offset size of 4 instead of
        // 8.
        val headers = listOf(
            ByteArray(7),
            byteArrayOf(0x41, 0x42, 42, 0, 8, 0, 0, 0),
            byteArrayOf(0x49, 0x49, 41, 0, 8, 0, 0, 0),
            byteArrayOf(0x4D, 0x4D, 0, 43, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16),
        )
        for (header in headers) {
            assertFailsWith<IllegalArgumentException> { reader.parse(header) }
        }
    }

    @Test
    fun `geo keys whose values lie outside the params are skipped`() {
        // There are four keys. 1024 keeps its inline value 2. 2049 wants 7 characters from offset
        // 2 of a 7-character string and is skipped. 2057 wants one double from offset 0 of one and
        // is kept. 2059 wants offset 1 of one double and is skipped.
        val keys = ParsedGeoKeys(
            keyDirectory = intArrayOf(1, 1, 0, 4, 1024, 0, 1, 2, 2049, 34737, 7, 2, 2057, 34736, 1, 0, 2059, 34736, 1, 1),
            doubleParams = doubleArrayOf(6378137.0),
            asciiParams = "WGS 84|",
        ).keys
        assertEquals(setOf(1024, 2057), keys.keys)
        assertContentEquals(doubleArrayOf(6378137.0), keys[2057] as DoubleArray)
        // Null arrays give a key count of 0.
        assertTrue(ParsedGeoKeys(null, null, null).keys.isEmpty())
    }

    @Test
    fun `tags are looked up by number`() {
        assertEquals(TiffTags.IMAGE_HEIGHT, TiffTags.fromTagId(257))
        assertEquals(GeoTiffTags.GEO_KEY_DIRECTORY, GeoTiffTags.fromTagId(34735))
        // 34735 is a GeoTIFF tag, so the plain TIFF table does not know it.
        assertNull(TiffTags.fromTagId(34735))
    }
}
