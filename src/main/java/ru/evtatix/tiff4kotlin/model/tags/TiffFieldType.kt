package ru.evtatix.tiff4kotlin.model.tags

/**
 * Field types of TIFF 6 and BigTIFF directory entries, with the size of one value in bytes.
 */
enum class TiffFieldType(val id: Int, val byteSize: Int) {
    BYTE(1, 1),
    ASCII(2, 1),
    SHORT(3, 2),
    LONG(4, 4),
    RATIONAL(5, 8),
    SBYTE(6, 1),
    UNDEFINED(7, 1),
    SSHORT(8, 2),
    SLONG(9, 4),
    SRATIONAL(10, 8),
    FLOAT(11, 4),
    DOUBLE(12, 8),
    IFD(13, 4),
    LONG8(16, 8),
    SLONG8(17, 8),
    IFD8(18, 8);

    companion object {
        private val byId = entries.associateBy { it.id }

        /**
         * Returns null for an unknown id, so the entry is skipped.
         */
        fun fromId(id: Int): TiffFieldType? = byId[id]
    }
}
