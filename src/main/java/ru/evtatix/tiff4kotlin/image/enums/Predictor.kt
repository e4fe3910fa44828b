/*
 * Predictors the decoder can undo, by TIFF id; fromId gives null for any other id.
 */
package ru.evtatix.tiff4kotlin.image.enums

enum class Predictor(val id: Int) {
    NONE(1),
    HORIZONTAL(2),
    FLOATING_POINT(3);

    companion object {
        private val byId = entries.associateBy { it.id }

        fun fromId(id: Int?): Predictor? = byId[id]
    }
}
