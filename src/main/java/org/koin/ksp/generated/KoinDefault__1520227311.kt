/*
 * Registers the TIFF image classes with Koin: each extension function adds one lazily built
 * singleton to a Module and binds it to its interface, and defaultModule applies all seven. The
 * four decompressors share the TiffDecompressor type and are told apart only by string qualifiers.
 * The interpolator, directory parser and reader are unqualified. TiffReaderImpl is the only
 * definition with a dependency, and it pulls the directory parser from the container.
 */
package org.koin.ksp.generated

import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.meta.annotations.ExternalDefinition

import ru.evtatix.tiff4kotlin.image.TiffDirectoryImageParser
import ru.evtatix.tiff4kotlin.image.TiffDirectoryImageParserImpl
import ru.evtatix.tiff4kotlin.image.decompressor.DeflateDecompressor
import ru.evtatix.tiff4kotlin.image.decompressor.LzwDecompressor
import ru.evtatix.tiff4kotlin.image.decompressor.NoneDecompressor
import ru.evtatix.tiff4kotlin.image.decompressor.PackBitsDecompressor
import ru.evtatix.tiff4kotlin.image.decompressor.TiffDecompressor
import ru.evtatix.tiff4kotlin.image.interpolator.ImageBitmapInterpolator
import ru.evtatix.tiff4kotlin.image.interpolator.ImageBitmapInterpolatorImpl
import ru.evtatix.tiff4kotlin.reader.TiffReader
import ru.evtatix.tiff4kotlin.reader.TiffReaderImpl

@ExternalDefinition("ru.evtatix.tiff4kotlin.image.decompressor")
fun Module.`defineRuEvtatixTiff4kotlinImageDecompressorDeflateDecompressor`(): Unit {
    // This qualifier keeps the definition apart from the other three bound to TiffDecompressor, so
    // a request for TiffDecompressor with StringQualifier("DEFLATE") returns the
    // DeflateDecompressor instance.
    val qualifier = StringQualifier("DEFLATE")
        // With createdAtStart = false, the instance is built on the first lookup and then reused.
        // bind lets it be resolved as TiffDecompressor as well as by its own class.
        single(qualifier, createdAtStart = false) { _ -> DeflateDecompressor(

  		) } bind TiffDecompressor::class

}
@ExternalDefinition("ru.evtatix.tiff4kotlin.image.decompressor")
fun Module.`defineRuEvtatixTiff4kotlinImageDecompressorLzwDecompressor`(): Unit {
    val qualifier = StringQualifier("LZW")
        single(qualifier, createdAtStart = false) { _ -> LzwDecompressor(

  		) } bind TiffDecompressor::class

}
@ExternalDefinition("ru.evtatix.tiff4kotlin.image.decompressor")
fun Module.`defineRuEvtatixTiff4kotlinImageDecompressorNoneDecompressor`(): Unit {
    val qualifier = StringQualifier("NONE")
        single(qualifier, createdAtStart = false) { _ -> NoneDecompressor(

  		) } bind TiffDecompressor::class

}
@ExternalDefinition("ru.evtatix.tiff4kotlin.image.decompressor")
fun Module.`defineRuEvtatixTiff4kotlinImageDecompressorPackBitsDecompressor`(): Unit {
    val qualifier = StringQualifier("PACKBITS")
        single(qualifier, createdAtStart = false) { _ -> PackBitsDecompressor(

  		) } bind TiffDecompressor::class

}
@ExternalDefinition("ru.evtatix.tiff4kotlin.image.interpolator")
fun Module.`defineRuEvtatixTiff4kotlinImageInterpolatorImageBitmapInterpolatorImpl`(): Unit {
        // With no qualifier, this definition answers a plain request for ImageBitmapInterpolator.
        single(qualifier = null, createdAtStart = false) { _ -> ImageBitmapInterpolatorImpl(

  		) } bind ImageBitmapInterpolator::class

}
@ExternalDefinition("ru.evtatix.tiff4kotlin.image")
fun Module.`defineRuEvtatixTiff4kotlinImageTiffDirectoryImageParserImpl`(): Unit {
        single(qualifier = null, createdAtStart = false) { _ -> TiffDirectoryImageParserImpl(

  		) } bind TiffDirectoryImageParser::class

}
@ExternalDefinition("ru.evtatix.tiff4kotlin.reader")
fun Module.`defineRuEvtatixTiff4kotlinReaderTiffReaderImpl`(): Unit {
        // The parser is looked up inside the factory, so it is resolved only when the reader is
        // first built, and resolution fails unless a TiffDirectoryImageParser definition is loaded
        // in the same container.
        single(qualifier = null, createdAtStart = false) { _ -> TiffReaderImpl(

			get<TiffDirectoryImageParser>(qualifier = null, parameters = null)

  		) } bind TiffReader::class

}

/**
 * The library's module, gathering every definition above; pass it to startKoin.
 */
val defaultModule: Module = module {
    // Order here does not affect lookups, since each one happens when an instance is first
    // requested, not while the module is assembled.
    defineRuEvtatixTiff4kotlinImageDecompressorDeflateDecompressor()
    defineRuEvtatixTiff4kotlinImageDecompressorLzwDecompressor()
    defineRuEvtatixTiff4kotlinImageDecompressorNoneDecompressor()
    defineRuEvtatixTiff4kotlinImageDecompressorPackBitsDecompressor()
    defineRuEvtatixTiff4kotlinImageInterpolatorImageBitmapInterpolatorImpl()
    defineRuEvtatixTiff4kotlinImageTiffDirectoryImageParserImpl()
    defineRuEvtatixTiff4kotlinReaderTiffReaderImpl()
}
