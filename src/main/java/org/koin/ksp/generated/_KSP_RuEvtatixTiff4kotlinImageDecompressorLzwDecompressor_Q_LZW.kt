/*
 * Declares an empty class whose annotation records LzwDecompressor as a TiffDecompressor
 * definition under the qualifier LZW.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "ru.evtatix.tiff4kotlin.image.decompressor.LzwDecompressor", binds = ["ru.evtatix.tiff4kotlin.image.decompressor.TiffDecompressor"], qualifier = "LZW")
public class _KSP_RuEvtatixTiff4kotlinImageDecompressorLzwDecompressor_Q_LZW
