package ru.evtatix.tiff4kotlin.model.directory

import ru.evtatix.tiff4kotlin.model.tags.GeoTiffTags

/**
 * GeoTIFF keys of one directory, parsed from GeoKeyDirectory: a header of four shorts, the last
 * the number of keys, then per key its id, tag location, count and value offset.
 */
class ParsedGeoKeys(
    keyDirectory: IntArray?,
    doubleParams: DoubleArray?,
    asciiParams: String?,
) {
    /**
     * Key id to value: an Int for a value held in the directory itself, a DoubleArray from
     * GeoDoubleParams, a String from GeoAsciiParams. Keys whose values lie outside what is given
     * are skipped.
     */
    val keys: Map<Int, Any> = buildMap {
        val keyCount = keyDirectory?.getOrNull(3) ?: 0
        for (index in 0 until keyCount) {
            val entry = 4 + index * 4
            if (keyDirectory == null || entry + 3 >= keyDirectory.size) break
            val (keyId, location, count, offset) = keyDirectory.copyOfRange(entry, entry + 4)
            val value: Any = when (location) {
                0 -> offset
                GeoTiffTags.GEO_DOUBLE_PARAMS.tagId ->
                    doubleParams?.takeIf { offset + count <= it.size }?.copyOfRange(offset, offset + count)
                GeoTiffTags.GEO_ASCII_PARAMS.tagId ->
                    asciiParams?.takeIf { offset + count <= it.length }?.substring(offset, offset + count)?.removeSuffix("|")
                else -> null
            } ?: continue
            put(keyId, value)
        }
    }
}
