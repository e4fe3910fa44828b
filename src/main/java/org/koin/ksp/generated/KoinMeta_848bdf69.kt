/*
 * Declares seven empty top-level functions that take no arguments, do nothing and return Unit.
 * Their names mirror the types and qualifiers registered in defaultModule.
 */
package org.koin.ksp.generated

fun `_KSP_RuEvtatixTiff4kotlinImageDecompressorTiffDecompressor_Q_DEFLATE`(): Unit {
}
fun `_KSP_RuEvtatixTiff4kotlinImageDecompressorTiffDecompressor_Q_LZW`(): Unit {
}
fun `_KSP_RuEvtatixTiff4kotlinImageDecompressorTiffDecompressor_Q_NONE`(): Unit {
}
fun `_KSP_RuEvtatixTiff4kotlinImageDecompressorTiffDecompressor_Q_PACKBITS`(): Unit {
}
fun `_KSP_RuEvtatixTiff4kotlinImageInterpolatorImageBitmapInterpolator`(): Unit {
}
fun `_KSP_RuEvtatixTiff4kotlinImageTiffDirectoryImageParser`(): Unit {
}
fun `_KSP_RuEvtatixTiff4kotlinReaderTiffReader`(): Unit {
}
