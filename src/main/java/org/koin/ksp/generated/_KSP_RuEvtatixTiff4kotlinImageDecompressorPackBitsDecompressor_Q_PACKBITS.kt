/*
 * Declares an empty class whose annotation records PackBitsDecompressor as a TiffDecompressor
 * definition under the qualifier PACKBITS.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "ru.evtatix.tiff4kotlin.image.decompressor.PackBitsDecompressor", binds = ["ru.evtatix.tiff4kotlin.image.decompressor.TiffDecompressor"], qualifier = "PACKBITS")
public class _KSP_RuEvtatixTiff4kotlinImageDecompressorPackBitsDecompressor_Q_PACKBITS
