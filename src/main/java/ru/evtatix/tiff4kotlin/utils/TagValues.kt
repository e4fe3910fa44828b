package ru.evtatix.tiff4kotlin.utils

/**
 * A tag's integer values as Longs, whether the reader stored them as IntArray (SHORT, LONG) or as
 * LongArray (BigTIFF's LONG8), which TiffDirectory's IntArray properties leave null.
 */
fun longValues(value: Any?): LongArray? = value as? LongArray ?: (value as? IntArray)?.map(Int::toLong)?.toLongArray()
