/*
 * Declares an empty class whose annotation records DeflateDecompressor as a TiffDecompressor
 * definition under the qualifier DEFLATE.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "ru.evtatix.tiff4kotlin.image.decompressor.DeflateDecompressor", binds = ["ru.evtatix.tiff4kotlin.image.decompressor.TiffDecompressor"], qualifier = "DEFLATE")
public class _KSP_RuEvtatixTiff4kotlinImageDecompressorDeflateDecompressor_Q_DEFLATE
