package ru.evtatix.tiff4kotlin.utils

import java.nio.ByteOrder

/**
 * Byte order of a TIFF file, given by its "II" or "MM" header.
 */
enum class TiffByteOrder(val byteOrder: ByteOrder) {
    LITTLE_ENDIAN(ByteOrder.LITTLE_ENDIAN),
    BIG_ENDIAN(ByteOrder.BIG_ENDIAN)
}
