/*
 * Parses a TIFF or BigTIFF byte array into a list of directories, each a tag map paired with the
 * file's byte order, and can also turn each directory's image data into an ImageBitmap.
 * parseDirectories reads the header to settle byte order and format, then follows the chain of
 * IFDs, reading each tag either from the entry itself or from an offset through readSlice copies
 * and readValue. parseImages reuses that list, gathers each directory's raw bytes with
 * extractDirectoryData and hands them to TiffDirectoryImageParser. Koin registers it as a single
 * definition bound to TiffReader.
 */
package ru.evtatix.tiff4kotlin.reader

import androidx.compose.ui.graphics.ImageBitmap
import org.koin.core.annotation.Single
import ru.evtatix.tiff4kotlin.image.TiffDirectoryImageParser
import ru.evtatix.tiff4kotlin.model.directory.TiffDirectory
import ru.evtatix.tiff4kotlin.model.tags.TiffFieldType
import ru.evtatix.tiff4kotlin.model.tags.TiffTags
import ru.evtatix.tiff4kotlin.utils.ByteArrayReader
import ru.evtatix.tiff4kotlin.utils.TiffByteOrder
import ru.evtatix.tiff4kotlin.utils.longValues
import ru.evtatix.tiff4kotlin.utils.setPixels

@Single(binds = [TiffReader::class])
class TiffReaderImpl(
    private val tiffDirectoryImageParser: TiffDirectoryImageParser,
): TiffReader {

    override fun parse(data: ByteArray): List<TiffDirectory> {
        return parseDirectories(data)
    }

    override suspend fun parseImages(data: ByteArray): List<ImageBitmap> {
        val dirs = parseDirectories(data)
        // mapNotNull drops directories with no extractable data or no decoded pixels, so the
        // result can be shorter than parse's list and its indices need not line up with it.
        return dirs.mapNotNull { dir ->
            val imageBytes = extractDirectoryData(data, dir.tags) ?: return@mapNotNull null
            tiffDirectoryImageParser.decodePixels(dir, imageBytes)?.let { decoded ->
                ImageBitmap(decoded.width, decoded.height).apply { setPixels(this, decoded.pixels) }
            }
        }
    }

    /**
     * Clamps rather than throws: position goes into [0, data.size] and the end is capped at
     * data.size, so a 100-byte array with position 90 and size 20 yields a 10-byte reader. A
     * negative size yields an empty one. Callers detect truncation through remaining.
     */
    private fun readSlice(data: ByteArray, position: Long, size: Int): ByteArrayReader {
        val from = position.coerceIn(0L, data.size.toLong()).toInt()
        val to = minOf(from.toLong() + size.coerceAtLeast(0), data.size.toLong()).toInt()
        return ByteArrayReader(data.copyOfRange(from, to))
    }

    private fun parseDirectories(data: ByteArray): List<TiffDirectory> {
        val fileSize = data.size.toLong()
        // Eight bytes is the classic header: two for byte order, two for the magic number and four
        // for the first IFD offset.
        require(fileSize >= 8) { "Not a TIFF: too small (${fileSize} byte)" }

        // Up to 16 bytes are taken because the BigTIFF header is 16 bytes long.
        val headerBuf = readSlice(data, 0, minOf(16, fileSize).toInt())
        // This is read before any order is set, which works because both accepted marks have two
        // equal bytes.
        val bom = headerBuf.readShort().toInt() and 0xFFFF
        val byteOrder = when (bom) {
            0x4949 -> TiffByteOrder.LITTLE_ENDIAN
            0x4D4D -> TiffByteOrder.BIG_ENDIAN
            else   -> throw IllegalArgumentException("Not a TIFF: incorrect byte order 0x${bom.toString(16)}")
        }
        headerBuf.order = byteOrder

        val magic = headerBuf.readShort().toInt() and 0xFFFF
        val isBigTiff: Boolean
        val firstIfdOffset: Long
        when (magic) {
            42 -> {
                isBigTiff = false
                firstIfdOffset = headerBuf.readInt().toLong() and 0xFFFF_FFFFL
            }
            43 -> {
                isBigTiff = true
                // BigTIFF stores the offset byte size, which must be 8, followed by a reserved
                // short that is skipped.
                val ofs = headerBuf.readShort().toInt() and 0xFFFF
                require(ofs == 8) { "BigTIFF: incorrect offset size: $ofs" }
                headerBuf.readShort()
                firstIfdOffset = headerBuf.readLong()
            }
            else -> throw IllegalArgumentException("Not a TIFF: incorrect magic number: $magic")
        }

        val directories = mutableListOf<TiffDirectory>()
        val visitedOffsets = mutableSetOf<Long>()
        var ifdOffset = firstIfdOffset

        // The chain ends on a zero offset, an offset past the end, or an offset already seen;
        // visitedOffsets.add returns false on a repeat, so a cyclic chain cannot loop forever.
        while (ifdOffset > 0L && ifdOffset < fileSize && visitedOffsets.add(ifdOffset)) {
            val numEntriesSize = if (isBigTiff) 8 else 2
            val numEntriesBuf = readSlice(data, ifdOffset, numEntriesSize)
            numEntriesBuf.order = byteOrder
            if (numEntriesBuf.remaining < numEntriesSize) break
            val rawEntries = if (isBigTiff) numEntriesBuf.readLong()
                             else (numEntriesBuf.readShort().toInt() and 0xFFFF).toLong()
            // A BigTIFF count is read as a signed long, so a value with the top bit set ends
            // parsing.
            if (rawEntries < 0L) break

            val entrySize  = if (isBigTiff) 20 else 12
            val nextOffSz  = if (isBigTiff) 8  else 4
            // Caps the entry count to what the remaining bytes can hold. For a 1000-byte classic
            // file with the IFD at 900, that is (1000 - 900 - 2) / 12 = 8.
            val maxEntries = maxOf(0L, (fileSize - ifdOffset - numEntriesSize) / entrySize)
            val numEntries = minOf(rawEntries, maxEntries).toInt()
            // Requests room for at most one entry beyond maxEntries plus the next-IFD offset,
            // capped at Int.MAX_VALUE. With 10 raw entries and a cap of 8, that is 9 * 12 + 4 =
            // 112 bytes, which readSlice then trims to the file end.
            val ifdDataSize = minOf(
                minOf(rawEntries, maxEntries + 1) * entrySize + nextOffSz,
                Int.MAX_VALUE.toLong()
            ).toInt()
            val ifdBuf = readSlice(data, ifdOffset + numEntriesSize, ifdDataSize)
            ifdBuf.order = byteOrder

            val tags = mutableMapOf<Int, Any>()
            repeat(numEntries) {
                // Once the buffer runs short, every remaining iteration returns here, so a
                // truncated IFD keeps only the entries read in full.
                if (ifdBuf.remaining < entrySize) return@repeat
                val tagId      = ifdBuf.readShort().toInt() and 0xFFFF
                val fieldType  = TiffFieldType.fromId(ifdBuf.readShort().toInt() and 0xFFFF)
                val count      = if (isBigTiff) ifdBuf.readLong()
                                 else ifdBuf.readInt().toLong() and 0xFFFF_FFFFL
                // A count larger than the file cannot be real, so valuesSize becomes
                // Long.MAX_VALUE. That forces the pointer branch, whose bounds check then rejects
                // it. A field type that fromId does not recognise counts as one byte per value.
                val validCount = count in 0L..fileSize
                val valuesSize = if (validCount) count * (fieldType?.byteSize ?: 1) else Long.MAX_VALUE
                val inlineMax  = if (isBigTiff) 8 else 4

                // Values that fit the 4-byte (BigTIFF: 8-byte) field are stored in the entry
                // itself. The position is always moved past that field, so the next entry stays
                // aligned even when this tag is not stored.
                if (valuesSize <= inlineMax) {
                    val inlinePos = ifdBuf.position
                    if (fieldType != null && validCount && inlinePos + valuesSize <= ifdBuf.limit) {
                        tags[tagId] = readValue(ifdBuf, fieldType, count.toInt(), inlinePos)
                    }
                    ifdBuf.position = inlinePos + inlineMax
                } else {
                    val ptrOffset = if (isBigTiff) ifdBuf.readLong()
                                    else ifdBuf.readInt().toLong() and 0xFFFF_FFFFL
                    // Written as ptrOffset <= fileSize - valuesSize so the bounds check cannot
                    // overflow, ensuring the whole value range lies inside the file.
                    if (fieldType != null && validCount && ptrOffset >= 0 && valuesSize <= fileSize &&
                        ptrOffset <= fileSize - valuesSize) {
                        val valBuf = readSlice(data, ptrOffset, valuesSize.toInt())
                        valBuf.order = byteOrder
                        tags[tagId] = readValue(valBuf, fieldType, count.toInt(), 0)
                    }
                }
            }

            // A directory is added even when none of its tags could be read.
            directories += TiffDirectory(tags, byteOrder)

            // The next-IFD offset follows the entries. If the slice was cut short, 0 ends the
            // loop.
            ifdOffset = when {
                ifdBuf.remaining >= nextOffSz ->
                    if (isBigTiff) ifdBuf.readLong()
                    else ifdBuf.readInt().toLong() and 0xFFFF_FFFFL
                else -> 0L
            }
        }

        return directories
    }

    /**
     * Reads count values starting at offset, then restores the previous position, so pointer reads
     * do not disturb the caller's place in the IFD buffer.
     */
    private fun readValue(buf: ByteArrayReader, fieldType: TiffFieldType, count: Int, offset: Int): Any {
        val saved = buf.position
        buf.position = offset
        return when (fieldType) {
            TiffFieldType.BYTE, TiffFieldType.UNDEFINED ->
                ByteArray(count).also { buf.readBytes(it) }
            TiffFieldType.SBYTE ->
                ByteArray(count).also { buf.readBytes(it) }
            TiffFieldType.ASCII -> {
                val bytes = ByteArray(count); buf.readBytes(bytes)
                // Trailing NUL terminators are removed from ASCII values.
                bytes.decodeToString().trimEnd('\u0000')
            }
            TiffFieldType.SHORT  -> IntArray(count) { buf.readShort().toInt() and 0xFFFF }
            TiffFieldType.SSHORT -> IntArray(count) { buf.readShort().toInt() }
            TiffFieldType.LONG, TiffFieldType.IFD ->
                IntArray(count) { buf.readInt() }
            TiffFieldType.SLONG ->
                IntArray(count) { buf.readInt() }
            TiffFieldType.LONG8, TiffFieldType.IFD8 ->
                LongArray(count) { buf.readLong() }
            TiffFieldType.SLONG8 ->
                LongArray(count) { buf.readLong() }
            TiffFieldType.RATIONAL ->
                DoubleArray(count) {
                    val n = buf.readInt().toLong() and 0xFFFF_FFFFL
                    val d = buf.readInt().toLong() and 0xFFFF_FFFFL
                    // A zero denominator yields 0.0 instead of infinity or NaN; 1/4 yields 0.25.
                    if (d == 0L) 0.0 else n.toDouble() / d
                }
            TiffFieldType.SRATIONAL ->
                DoubleArray(count) {
                    val n = buf.readInt(); val d = buf.readInt()
                    if (d == 0) 0.0 else n.toDouble() / d
                }
            TiffFieldType.FLOAT  -> DoubleArray(count) { buf.readFloat().toDouble() }
            TiffFieldType.DOUBLE -> DoubleArray(count) { buf.readDouble() }
        }.also { buf.position = saved }
    }

    /**
     * Tries the offset/count tag pairs in order and returns the first that works. A pair works
     * when both tags exist, their lists have equal length, the total size is positive and fits in
     * an Int, and every segment lies in the file. Segments are concatenated in order: offsets
     * [100, 300] with counts [50, 20] give 70 bytes, holding 100..150 followed by 300..320.
     */
    private fun extractDirectoryData(data: ByteArray, tags: Map<Int, Any>): ByteArray? {
        val fileSize = data.size.toLong()
        // (offsetsTag, countsTag)
        listOf(
            TiffTags.TILE_OFFSETS.tagId            to TiffTags.TILE_BYTE_COUNTS.tagId,
            TiffTags.STRIP_OFFSETS.tagId           to TiffTags.STRIP_BYTE_COUNTS.tagId,
            TiffTags.FREE_OFFSETS.tagId            to TiffTags.FREE_BYTE_COUNTS.tagId,
            TiffTags.JPEG_INTERCHANGE_FORMAT.tagId to TiffTags.JPEG_INTERCHANGE_FORMAT_LENGTH.tagId,
        ).forEach { (offTag, cntTag) ->
            val offs = longValues(tags[offTag]) ?: return@forEach
            val cnts = longValues(tags[cntTag]) ?: return@forEach
            if (offs.size != cnts.size) return@forEach
            val totalSize = cnts.sum()
            if (totalSize <= 0L || totalSize > Int.MAX_VALUE) return@forEach

            val result = ByteArray(totalSize.toInt())
            var pos = 0
            var ok = true
            for (i in offs.indices) {
                val off = offs[i]
                val cnt = cnts[i]
                // One out-of-range segment abandons this pair and moves on to the next. Because
                // off + cnt is within fileSize here, both toInt conversions below are exact.
                if (off < 0 || cnt < 0 || off + cnt > fileSize) { ok = false; break }
                data.copyInto(result, pos, off.toInt(), (off + cnt).toInt())
                pos += cnt.toInt()
            }
            if (ok) return result
        }
        // Null when no pair gives usable data, which makes parseImages skip the directory.
        return null
    }
}
