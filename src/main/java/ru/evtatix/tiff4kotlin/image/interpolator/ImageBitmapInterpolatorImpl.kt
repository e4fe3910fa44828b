package ru.evtatix.tiff4kotlin.image.interpolator

import androidx.compose.ui.graphics.ImageBitmap
import org.koin.core.annotation.Single

@Single(binds = [ImageBitmapInterpolator::class])
class ImageBitmapInterpolatorImpl : ImageBitmapInterpolator {
    /**
     * With NONE, the only modes there are, the pictures come back as the same instances.
     */
    override fun interpolateImageBitmaps(
        images: List<ImageBitmap>,
        interpolationMode: InterpolationMode,
        shrinkMode: ShrinkMode,
    ): List<ImageBitmap> = images
}
