/*
 * Shrinking choices for the interpolator; its only value, NONE, keeps pictures unchanged.
 */
package ru.evtatix.tiff4kotlin.image.interpolator

enum class ShrinkMode {
    NONE
}
