/*
 * Kinds of extra sample by TIFF id; the decoder takes the first alpha of either kind as the
 * pixel's alpha.
 */
package ru.evtatix.tiff4kotlin.image.enums

enum class ExtraSamples(val id: Int) {
    UNSPECIFIED(0),
    ASSOCIATED_ALPHA(1),
    UNASSOCIATED_ALPHA(2);

    companion object {
        private val byId = entries.associateBy { it.id }

        /**
         * An unknown id reads as UNSPECIFIED.
         */
        fun fromId(id: Int): ExtraSamples = byId[id] ?: UNSPECIFIED
    }
}
