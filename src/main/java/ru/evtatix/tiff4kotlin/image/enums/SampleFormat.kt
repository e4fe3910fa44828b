/*
 * Sample kinds by TIFF id; fromId gives null for unlisted or null ids.
 */
package ru.evtatix.tiff4kotlin.image.enums

enum class SampleFormat(val id: Int) {
    UINT(1),
    INT(2),
    IEEEFP(3);

    companion object {
        private val byId = entries.associateBy { it.id }

        fun fromId(id: Int?): SampleFormat? = byId[id]
    }
}
