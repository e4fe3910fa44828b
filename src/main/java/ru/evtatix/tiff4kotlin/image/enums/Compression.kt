package ru.evtatix.tiff4kotlin.image.enums

/**
 * Compression schemes the picture decoder handles; each name is the Koin qualifier of its decompressor.
 */
enum class Compression(val id: Int) {
    NONE(1),
    LZW(5),
    DEFLATE(8),
    PACKBITS(32773);

    companion object {
        private val byId = entries.associateBy { it.id }

        fun fromId(id: Int?): Compression? = byId[id]
    }
}
