/*
 * Resampling choices for the interpolator; NONE, the only one, changes nothing.
 */
package ru.evtatix.tiff4kotlin.image.interpolator

enum class InterpolationMode {
    NONE
}
