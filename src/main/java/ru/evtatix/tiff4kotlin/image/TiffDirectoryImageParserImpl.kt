/*
 * Turns one TIFF directory's strips or tiles into ARGB pixels. decodePixels checks the layout,
 * cuts each block from data by its byte count, decompresses it with the Koin decompressor named
 * after its compression, undoes any predictor row by row and stores every sample as a Float in one
 * pixel-interleaved array. toArgb then maps those Floats to 0..255 channels, either by bit depth
 * or by the value range found, with alpha taken from an extra sample or from the no-data value.
 */
package ru.evtatix.tiff4kotlin.image

import org.koin.core.annotation.Single
import org.koin.core.qualifier.StringQualifier
import org.koin.mp.KoinPlatform
import ru.evtatix.tiff4kotlin.image.decompressor.TiffDecompressor
import ru.evtatix.tiff4kotlin.image.enums.Compression
import ru.evtatix.tiff4kotlin.image.enums.ExtraSamples
import ru.evtatix.tiff4kotlin.image.enums.PhotometricInterpretation
import ru.evtatix.tiff4kotlin.image.enums.Predictor
import ru.evtatix.tiff4kotlin.image.enums.SampleFormat
import ru.evtatix.tiff4kotlin.model.directory.TiffDirectory
import ru.evtatix.tiff4kotlin.model.tags.TiffTags
import ru.evtatix.tiff4kotlin.utils.TiffByteOrder
import ru.evtatix.tiff4kotlin.utils.longValues
import java.nio.ByteBuffer
import kotlin.math.roundToInt

@Single(binds = [TiffDirectoryImageParser::class])
class TiffDirectoryImageParserImpl : TiffDirectoryImageParser {

    override fun decodePixels(dir: TiffDirectory, data: ByteArray): DecodedImage? {
        val width = dir.imageWidth?.firstOrNull() ?: return null
        val height = dir.imageHeight?.firstOrNull() ?: return null
        // With no COMPRESSION tag the data counts as uncompressed; a tag that is present but has
        // no known Compression value gives null.
        val compression = dir.compression
            ?: if (dir.tags.containsKey(TiffTags.COMPRESSION.tagId)) return null else Compression.NONE
        val photometric = dir.photometricInterpretation ?: return null
        // Only the first BitsPerSample entry is used, so every sample is read at that one depth;
        // the depth is 1 bit when the tag is absent.
        val bits = dir.bitsPerSample?.firstOrNull() ?: 1
        val samplesPerPixel = dir.samplesPerPixel?.firstOrNull() ?: 1
        val format = dir.sampleFormat ?: SampleFormat.UINT
        val predictor = dir.predictor ?: Predictor.NONE
        if (width <= 0 || height <= 0 || bits !in SUPPORTED_BITS || (format == SampleFormat.IEEEFP && bits < 32)) return null
        if (predictor == Predictor.HORIZONTAL && bits !in 8..32 || predictor == Predictor.FLOATING_POINT && bits < 8) return null
        val colourSamples = if (photometric == PhotometricInterpretation.RGB) 3 else 1
        if (samplesPerPixel < colourSamples) return null

        val tileWidth = dir.tileWidth?.firstOrNull()
        val tileLength = dir.tileLength?.firstOrNull()
        val tileByteCounts = longValues(dir.tags[TiffTags.TILE_BYTE_COUNTS.tagId])
        // Tiles are used only when width, length and byte counts are all present; otherwise the
        // picture is read as strips that span the full image width.
        val tiled = tileWidth != null && tileLength != null && tileByteCounts != null
        val blockWidth = if (tiled) tileWidth!! else width
        // A missing RowsPerStrip means one strip, and the clamp to 1..height turns an oversized
        // value into one strip too.
        val blockHeight = if (tiled) tileLength!! else (dir.rowsPerStrip?.firstOrNull() ?: height).coerceIn(1, height)
        val byteCounts = (if (tiled) tileByteCounts else longValues(dir.tags[TiffTags.STRIP_BYTE_COUNTS.tagId])) ?: return null
        if (blockWidth <= 0 || blockHeight <= 0) return null
        // These are ceiling divisions: 100 × 90 pixels in 16 × 16 tiles give 7 tiles across and 7
        // × 6 = 42 per plane, while 7-row strips give 13.
        val blocksAcross = (width + blockWidth - 1) / blockWidth
        val blocksPerPlane = blocksAcross * ((height + blockHeight - 1) / blockHeight)
        val planar = dir.planarConfiguration?.firstOrNull() == 2
        val blockSamples = if (planar) 1 else samplesPerPixel
        // In planar layout a block holds one sample per pixel. Rows are padded to whole bytes, so
        // 100 one-bit samples take (100 + 7) / 8 = 13 bytes.
        val rowBytes = (blockWidth * blockSamples * bits + 7) / 8

        val decompressor = KoinPlatform.getKoin().get<TiffDecompressor>(StringQualifier(compression.name))
        val samples = FloatArray(width * height * samplesPerPixel)
        var offset = 0
        // Blocks are taken back to back from byte 0 of data, each as long as its count, so data
        // must hold them in this order; a count that reaches past its end gives null.
        for ((block, count) in byteCounts.withIndex()) {
            if (offset + count > data.size) return null
            val piece = data.copyOfRange(offset, offset + count.toInt())
            offset += count.toInt()
            // Blocks run plane by plane, then by block row, then left to right: with 42 blocks per
            // plane and 7 across, block 9 is plane 0 at x0 = 32, y0 = 16.
            val plane = if (planar) block / blocksPerPlane else 0
            val x0 = (block % blocksPerPlane % blocksAcross) * blockWidth
            val y0 = (block % blocksPerPlane / blocksAcross) * blockHeight
            if (plane >= samplesPerPixel) break
            // A last block row that reaches below the image decodes only the rows inside it, for
            // example 6 rows for a 7-row strip starting at y0 = 84 of 90.
            val rows = minOf(blockHeight, height - y0)
            val raw = decompressor.decompress(piece)
            if (raw.size < rowBytes * rows) return null
            val buffer = ByteBuffer.wrap(raw).order(dir.byteOrder.byteOrder)
            for (row in 0 until rows) {
                // Predictors are undone in place before the row is read; undoFloatingPoint edits
                // raw, which buffer wraps, so the reads see the restored bytes.
                when (predictor) {
                    Predictor.HORIZONTAL -> undoHorizontal(buffer, row * rowBytes, blockWidth, blockSamples, bits)
                    Predictor.FLOATING_POINT -> undoFloatingPoint(raw, row * rowBytes, blockWidth * blockSamples, blockSamples, bits / 8, dir.byteOrder)
                    Predictor.NONE -> Unit
                }
                // Tile columns past the right edge are skipped, while rowBytes still spans the
                // full tile width, so each row starts after that padding.
                for (column in 0 until minOf(blockWidth, width - x0)) {
                    for (sample in 0 until blockSamples) {
                        val bitOffset = row * rowBytes * 8L + (column * blockSamples + sample).toLong() * bits
                        samples[((y0 + row) * width + x0 + column) * samplesPerPixel + plane + sample] =
                            readSample(buffer, bitOffset, bits, format)
                    }
                }
            }
        }
        val pixels = toArgb(dir, photometric, samples, samplesPerPixel, colourSamples, bits, format) ?: return null
        return DecodedImage(width, height, pixels)
    }

    /**
     * Predictor 2: each sample was stored as its difference to the same sample of the pixel before.
     */
    private fun undoHorizontal(buffer: ByteBuffer, rowStart: Int, blockWidth: Int, blockSamples: Int, bits: Int) {
        // The first pixel is kept as it is; each later sample adds the one a pixel back, which is
        // already restored because the loop runs left to right. Sums wrap at the sample width.
        val bytes = bits / 8
        for (i in blockSamples until blockWidth * blockSamples) {
            val at = rowStart + i * bytes
            val before = at - blockSamples * bytes
            when (bits) {
                8 -> buffer.put(at, (buffer.get(at) + buffer.get(before)).toByte())
                16 -> buffer.putShort(at, (buffer.getShort(at) + buffer.getShort(before)).toShort())
                else -> buffer.putInt(at, buffer.getInt(at) + buffer.getInt(before))
            }
        }
    }

    /**
     * Predictor 3: the bytes of a row were split into planes, most significant first, then
     * differenced byte by byte; they are put back in the file's byte order.
     */
    private fun undoFloatingPoint(raw: ByteArray, rowStart: Int, count: Int, blockSamples: Int, bytes: Int, order: TiffByteOrder) {
        for (i in rowStart + blockSamples until rowStart + count * bytes) {
            raw[i] = (raw[i] + raw[i - blockSamples]).toByte()
        }
        // The row is copied because regrouping rewrites it. With 4 bytes and 2 values, planes
        // holds both first bytes, then both second bytes; value 1's top byte, planes[1], lands at
        // offset 0 when big-endian and offset 3 when little-endian.
        val planes = raw.copyOfRange(rowStart, rowStart + count * bytes)
        for (value in 0 until count) {
            for (byte in 0 until bytes) {
                val at = if (order == TiffByteOrder.BIG_ENDIAN) byte else bytes - 1 - byte
                raw[rowStart + value * bytes + at] = planes[byte * count + value]
            }
        }
    }

    /**
     * Unsigned whole-byte samples are masked so they stay positive. Depths under 8 are read
     * unsigned, most significant bits first: 2 bits at bitOffset 10 shift byte 1 right by 8 - 2 -
     * 2 = 4 and then mask with 3.
     */
    private fun readSample(buffer: ByteBuffer, bitOffset: Long, bits: Int, format: SampleFormat): Float {
        val index = (bitOffset ushr 3).toInt()
        val signed = format == SampleFormat.INT
        return when (bits) {
            8 -> buffer.get(index).let { if (signed) it.toFloat() else (it.toInt() and 0xFF).toFloat() }
            16 -> buffer.getShort(index).let { if (signed) it.toFloat() else (it.toInt() and 0xFFFF).toFloat() }
            32 -> when (format) {
                SampleFormat.IEEEFP -> buffer.getFloat(index)
                SampleFormat.INT -> buffer.getInt(index).toFloat()
                SampleFormat.UINT -> (buffer.getInt(index).toLong() and 0xFFFF_FFFFL).toFloat()
            }
            64 -> when (format) {
                SampleFormat.IEEEFP -> buffer.getDouble(index).toFloat()
                SampleFormat.INT -> buffer.getLong(index).toFloat()
                SampleFormat.UINT -> buffer.getLong(index).toULong().toFloat()
            }
            else -> ((buffer.get(index).toInt() shr (8 - bits - (bitOffset and 7).toInt())) and ((1 shl bits) - 1)).toFloat()
        }
    }

    /**
     * Unsigned samples of 8 bits or fewer are scaled by their depth; all others are stretched from
     * the smallest to the largest colour sample, NaN and no-data left out. A pixel whose first
     * sample is the no-data value is transparent.
     */
    private fun toArgb(
        dir: TiffDirectory,
        photometric: PhotometricInterpretation,
        samples: FloatArray,
        samplesPerPixel: Int,
        colourSamples: Int,
        bits: Int,
        format: SampleFormat,
    ): IntArray? {
        val colorMap = dir.colorMap
        if (photometric == PhotometricInterpretation.PALETTE && colorMap == null) return null
        val extras = dir.extraSamples.orEmpty()
        val alphaSample = extras.indexOfFirst {
            it == ExtraSamples.ASSOCIATED_ALPHA || it == ExtraSamples.UNASSOCIATED_ALPHA
        }.takeIf { it >= 0 }?.let { samplesPerPixel - extras.size + it }
        val noData = dir.gdalNoData?.trim()?.toFloatOrNull()
        fun isNoData(value: Float) = noData != null && value.compareTo(noData) == 0
        val depthMax = ((1L shl bits) - 1).toFloat()

        var min = Float.MAX_VALUE
        var max = -Float.MAX_VALUE
        val byDepth = format == SampleFormat.UINT && bits <= 8
        if (!byDepth) {
            for (pixel in samples.indices step samplesPerPixel) {
                for (sample in pixel until pixel + colourSamples) {
                    val value = samples[sample]
                    if (value.isNaN() || isNoData(value)) continue
                    min = minOf(min, value)
                    max = maxOf(max, value)
                }
            }
        }
        // For example, UInt16 data with 0 as no-data spans 3..20067, so 3 maps to 0 and 20067 to
        // 255, while a 4-bit 5 maps to 5 × 255 / 15 = 85. When no range was found, every channel
        // is 0.
        fun scale(value: Float): Int = when {
            byDepth -> value * 255 / depthMax
            max > min -> (value - min) * 255 / (max - min)
            else -> 0f
        }.roundToInt().coerceIn(0, 255)

        return IntArray(samples.size / samplesPerPixel) { pixel ->
            val base = pixel * samplesPerPixel
            if (isNoData(samples[base])) return@IntArray 0
            // Alpha is scaled by bit depth even when colours are stretched, and a pixel with no
            // alpha sample is opaque.
            val alpha = alphaSample?.let { (samples[base + it] * 255 / depthMax).roundToInt().coerceIn(0, 255) } ?: 255
            val rgb = when (photometric) {
                PhotometricInterpretation.BLACK_IS_ZERO -> scale(samples[base]) * 0x010101
                PhotometricInterpretation.WHITE_IS_ZERO -> (255 - scale(samples[base])) * 0x010101
                PhotometricInterpretation.RGB ->
                    (scale(samples[base]) shl 16) or (scale(samples[base + 1]) shl 8) or scale(samples[base + 2])
                PhotometricInterpretation.PALETTE -> {
                    // The map holds all reds, then all greens, then all blues, 16 bits each, and
                    // shr 8 keeps the high byte. With 256 entries, index 5 reads 5, 261 and 517;
                    // an index outside the map gives black.
                    val entries = colorMap!!.size / 3
                    val index = samples[base].toInt()
                    if (index !in 0 until entries) 0
                    else (colorMap[index] shr 8 shl 16) or (colorMap[entries + index] shr 8 shl 8) or (colorMap[2 * entries + index] shr 8)
                }
            }
            (alpha shl 24) or rgb
        }
    }

    private companion object {
        val SUPPORTED_BITS = setOf(1, 2, 4, 8, 16, 32, 64)
    }
}
