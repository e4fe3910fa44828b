/*
 * Declares an empty class whose annotation records NoneDecompressor as a TiffDecompressor
 * definition under the qualifier NONE.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "ru.evtatix.tiff4kotlin.image.decompressor.NoneDecompressor", binds = ["ru.evtatix.tiff4kotlin.image.decompressor.TiffDecompressor"], qualifier = "NONE")
public class _KSP_RuEvtatixTiff4kotlinImageDecompressorNoneDecompressor_Q_NONE
