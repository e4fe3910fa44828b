/*
 * Empty marker whose Koin metadata binds TiffReaderImpl to TiffReader and records that it depends
 * on a TiffDirectoryImageParser passed as tiffDirectoryImageParser.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
    value = "ru.evtatix.tiff4kotlin.reader.TiffReaderImpl",
    dependencies = ["tiffDirectoryImageParser:ru.evtatix.tiff4kotlin.image.TiffDirectoryImageParser"],
    binds = ["ru.evtatix.tiff4kotlin.reader.TiffReader"],
)
public class _KSP_RuEvtatixTiff4kotlinReaderTiffReaderImpl
