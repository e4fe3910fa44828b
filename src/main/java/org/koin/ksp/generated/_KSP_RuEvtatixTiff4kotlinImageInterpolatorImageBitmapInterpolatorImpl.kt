/*
 * Empty marker class whose Koin metadata annotation records ImageBitmapInterpolatorImpl as a
 * definition bound to the ImageBitmapInterpolator interface.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
    value = "ru.evtatix.tiff4kotlin.image.interpolator.ImageBitmapInterpolatorImpl",
    binds = ["ru.evtatix.tiff4kotlin.image.interpolator.ImageBitmapInterpolator"],
)
public class _KSP_RuEvtatixTiff4kotlinImageInterpolatorImageBitmapInterpolatorImpl
