/*
 * Empty marker whose Koin metadata binds TiffDirectoryImageParserImpl to TiffDirectoryImageParser
 * and lists no dependencies.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
    value = "ru.evtatix.tiff4kotlin.image.TiffDirectoryImageParserImpl",
    binds = ["ru.evtatix.tiff4kotlin.image.TiffDirectoryImageParser"],
)
public class _KSP_RuEvtatixTiff4kotlinImageTiffDirectoryImageParserImpl
