package ru.evtatix.tiff4kotlin.image.interpolator

import androidx.compose.ui.graphics.ImageBitmap

interface ImageBitmapInterpolator {
    /**
     * Returns the pictures to keep; an input instance missing from the result may be freed by the caller.
     */
    fun interpolateImageBitmaps(
        images: List<ImageBitmap>,
        interpolationMode: InterpolationMode,
        shrinkMode: ShrinkMode,
    ): List<ImageBitmap>
}
