/*
 * The four colour models the decoder turns into ARGB, by TIFF id; fromId gives null for any other
 * id.
 */
package ru.evtatix.tiff4kotlin.image.enums

enum class PhotometricInterpretation(val id: Int) {
    WHITE_IS_ZERO(0),
    BLACK_IS_ZERO(1),
    RGB(2),
    PALETTE(3);

    companion object {
        private val byId = entries.associateBy { it.id }

        fun fromId(id: Int?): PhotometricInterpretation? = byId[id]
    }
}
