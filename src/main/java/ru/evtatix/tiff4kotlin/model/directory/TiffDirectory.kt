/*
 * Turns the raw tag map that a TIFF directory parse produces, keyed by numeric tag id, into named
 * nullable fields that callers can read without knowing tag ids or value types. Most tags stay as
 * the whole array they were stored as. Compression, photometric interpretation, predictor and
 * sample format are reduced to the first stored value and mapped through the enum's fromId. The
 * GeoTIFF key directory, double params and ASCII params are read like the other fields and then
 * combined into a ParsedGeoKeys object only when parsedGeoKeys is first read.
 */
package ru.evtatix.tiff4kotlin.model.directory

import ru.evtatix.tiff4kotlin.image.enums.Compression
import ru.evtatix.tiff4kotlin.image.enums.ExtraSamples
import ru.evtatix.tiff4kotlin.image.enums.PhotometricInterpretation
import ru.evtatix.tiff4kotlin.image.enums.Predictor
import ru.evtatix.tiff4kotlin.image.enums.SampleFormat
import ru.evtatix.tiff4kotlin.model.tags.GeoTiffTags
import ru.evtatix.tiff4kotlin.model.tags.TiffTags
import ru.evtatix.tiff4kotlin.utils.TiffByteOrder

/**
 * Typed view over a directory's tag map, keyed by numeric tag id. Every property except
 * parsedGeoKeys is read once at construction. A missing tag, or a value of another runtime type,
 * gives null through the safe cast rather than an exception, so a parser that stores a tag under a
 * different array type makes it silently null here. [byteOrder] is the file's, for samples wider
 * than a byte.
 */
class TiffDirectory(val tags: Map<Int, Any>, val byteOrder: TiffByteOrder = TiffByteOrder.LITTLE_ENDIAN) {

    // Image structure
    val newSubfileType: IntArray? = tags[TiffTags.NEW_SUBFILE_TYPE.tagId] as? IntArray
    val subfileType: IntArray? = tags[TiffTags.SUBFILE_TYPE.tagId] as? IntArray
    /**
     * Width, height and the other scalar-like tags stay as the full IntArray, so a reader takes
     * element 0 itself and must handle an empty array as well as null.
     */
    val imageWidth: IntArray? = tags[TiffTags.IMAGE_WIDTH.tagId] as? IntArray
    val imageHeight: IntArray? = tags[TiffTags.IMAGE_HEIGHT.tagId] as? IntArray
    val bitsPerSample: IntArray? = tags[TiffTags.BITS_PER_SAMPLE.tagId] as? IntArray
    /**
     * firstOrNull turns both a missing tag and an empty array into null before fromId sees it, so
     * the two cases look the same here. Only element 0 is used, and any further values are
     * dropped.
     */
    val compression: Compression? = Compression.fromId((tags[TiffTags.COMPRESSION.tagId] as? IntArray)?.firstOrNull())
    /**
     * Follows the same first-element rule as compression: a tag stored as [2] gives fromId(2), and
     * [] gives fromId(null).
     */
    val photometricInterpretation: PhotometricInterpretation? = PhotometricInterpretation.fromId(
        (tags[TiffTags.PHOTOMETRIC_INTERPRETATION.tagId] as? IntArray)?.firstOrNull()
    )
    val thresholding: IntArray? = tags[TiffTags.THRESHOLDING.tagId] as? IntArray
    val cellWidth: IntArray? = tags[TiffTags.CELL_WIDTH.tagId] as? IntArray
    val cellLength: IntArray? = tags[TiffTags.CELL_LENGTH.tagId] as? IntArray
    val fillOrder: IntArray? = tags[TiffTags.FILL_ORDER.tagId] as? IntArray

    // Document information
    val documentName: String? = tags[TiffTags.DOCUMENT_NAME.tagId] as? String
    /**
     * Each text tag must already be a String in the map. The same tag stored as a ByteArray or
     * CharArray reads as null.
     */
    val imageDescription: String? = tags[TiffTags.IMAGE_DESCRIPTION.tagId] as? String
    val make: String? = tags[TiffTags.MAKE.tagId] as? String
    val model: String? = tags[TiffTags.MODEL.tagId] as? String

    // Image orientation and layout
    val stripOffsets: IntArray? = tags[TiffTags.STRIP_OFFSETS.tagId] as? IntArray
    val orientation: IntArray? = tags[TiffTags.ORIENTATION.tagId] as? IntArray
    val samplesPerPixel: IntArray? = tags[TiffTags.SAMPLES_PER_PIXEL.tagId] as? IntArray
    val rowsPerStrip: IntArray? = tags[TiffTags.ROWS_PER_STRIP.tagId] as? IntArray
    /**
     * Byte counts pair with stripOffsets by index. Nothing here checks that the two arrays exist
     * together or have equal length.
     */
    val stripByteCounts: IntArray? = tags[TiffTags.STRIP_BYTE_COUNTS.tagId] as? IntArray

    // Color and sampling
    val minSampleValue: IntArray? = tags[TiffTags.MIN_SAMPLE_VALUE.tagId] as? IntArray
    val maxSampleValue: IntArray? = tags[TiffTags.MAX_SAMPLE_VALUE.tagId] as? IntArray
    /**
     * Resolution is read only as a DoubleArray, so the parser must store rationals already
     * divided. A numerator and denominator pair kept as an IntArray would come out null.
     */
    val xResolution: DoubleArray? = tags[TiffTags.X_RESOLUTION.tagId] as? DoubleArray
    val yResolution: DoubleArray? = tags[TiffTags.Y_RESOLUTION.tagId] as? DoubleArray
    /**
     * Kept raw, so a missing tag stays null here. Any default value is up to the caller.
     */
    val planarConfiguration: IntArray? = tags[TiffTags.PLANAR_CONFIGURATION.tagId] as? IntArray

    // Page structure
    val pageName: String? = tags[TiffTags.PAGE_NAME.tagId] as? String
    val xPosition: DoubleArray? = tags[TiffTags.X_POSITION.tagId] as? DoubleArray
    val yPosition: DoubleArray? = tags[TiffTags.Y_POSITION.tagId] as? DoubleArray
    val freeOffsets: IntArray? = tags[TiffTags.FREE_OFFSETS.tagId] as? IntArray
    val freeByteCounts: IntArray? = tags[TiffTags.FREE_BYTE_COUNTS.tagId] as? IntArray

    // Grayscale response and fax options
    val grayResponseUnit: IntArray? = tags[TiffTags.GRAY_RESPONSE_UNIT.tagId] as? IntArray
    val grayResponseCurve: IntArray? = tags[TiffTags.GRAY_RESPONSE_CURVE.tagId] as? IntArray
    val t4Options: IntArray? = tags[TiffTags.T4_OPTIONS.tagId] as? IntArray
    val t6Options: IntArray? = tags[TiffTags.T6_OPTIONS.tagId] as? IntArray
    val resolutionUnit: IntArray? = tags[TiffTags.RESOLUTION_UNIT.tagId] as? IntArray

    // Page metadata
    val pageNumber: IntArray? = tags[TiffTags.PAGE_NUMBER.tagId] as? IntArray
    val transferFunction: IntArray? = tags[TiffTags.TRANSFER_FUNCTION.tagId] as? IntArray
    val software: String? = tags[TiffTags.SOFTWARE.tagId] as? String
    val dateTime: String? = tags[TiffTags.DATE_TIME.tagId] as? String
    val artist: String? = tags[TiffTags.ARTIST.tagId] as? String
    val hostComputer: String? = tags[TiffTags.HOST_COMPUTER.tagId] as? String
    /**
     * Uses the same first-element pattern as compression. A multi-value array passes only its
     * first entry to Predictor.fromId.
     */
    val predictor: Predictor? = Predictor.fromId((tags[TiffTags.PREDICTOR.tagId] as? IntArray)?.firstOrNull())

    // Chromaticity and palette
    val whitePoint: DoubleArray? = tags[TiffTags.WHITE_POINT.tagId] as? DoubleArray
    val primaryChromaticities: DoubleArray? = tags[TiffTags.PRIMARY_CHROMATICITIES.tagId] as? DoubleArray
    /**
     * The palette stays one flat array exactly as stored, with no split into channels and no
     * scaling of values.
     */
    val colorMap: IntArray? = tags[TiffTags.COLOR_MAP.tagId] as? IntArray
    val halftoneHints: IntArray? = tags[TiffTags.HALFTONE_HINTS.tagId] as? IntArray

    // Tiling
    val tileWidth: IntArray? = tags[TiffTags.TILE_WIDTH.tagId] as? IntArray
    val tileLength: IntArray? = tags[TiffTags.TILE_LENGTH.tagId] as? IntArray
    /**
     * Tile offsets pair with tileByteCounts by index in the same way strip offsets pair with strip
     * byte counts, and their lengths are not compared here.
     */
    val tileOffsets: IntArray? = tags[TiffTags.TILE_OFFSETS.tagId] as? IntArray
    val tileByteCounts: IntArray? = tags[TiffTags.TILE_BYTE_COUNTS.tagId] as? IntArray

    // Sub-directories
    val subIFDs: IntArray? = tags[TiffTags.SUB_IFDS.tagId] as? IntArray

    // CMYK inks
    val inkSet: IntArray? = tags[TiffTags.INK_SET.tagId] as? IntArray
    val inkNames: String? = tags[TiffTags.INK_NAMES.tagId] as? String
    val numberOfInks: IntArray? = tags[TiffTags.NUMBER_OF_INKS.tagId] as? IntArray
    /**
     * Unlike most numeric tags, this one is read as a ByteArray, so an IntArray under the same id
     * makes it null.
     */
    val dotRange: ByteArray? = tags[TiffTags.DOT_RANGE.tagId] as? ByteArray
    val targetPrinter: String? = tags[TiffTags.TARGET_PRINTER.tagId] as? String

    // Extra samples and formats
    val extraSamples: List<ExtraSamples>? = (tags[TiffTags.EXTRA_SAMPLES.tagId] as? IntArray)?.map { ExtraSamples.fromId(it) }
    /**
     * Only the first sample's format is kept, so one enum stands for every sample. A per-sample
     * array such as [1, 3] gives fromId(1) and drops the 3.
     */
    val sampleFormat: SampleFormat? = SampleFormat.fromId((tags[TiffTags.SAMPLE_FORMAT.tagId] as? IntArray)?.firstOrNull())
    val sMinSampleValue: IntArray? = tags[TiffTags.S_MIN_SAMPLE_VALUE.tagId] as? IntArray
    val sMaxSampleValue: IntArray? = tags[TiffTags.S_MAX_SAMPLE_VALUE.tagId] as? IntArray
    val transferRange: IntArray? = tags[TiffTags.TRANSFER_RANGE.tagId] as? IntArray

    // JPEG compression
    val jpegTables: ByteArray? = tags[TiffTags.JPEG_TABLES.tagId] as? ByteArray
    /**
     * The annotation makes Kotlin callers get a deprecation warning, but the value is still read
     * from the map in the same way as any other field.
     */
    @Deprecated("For parsing of deprecated Tiff files")
    val jpegProc: IntArray? = tags[TiffTags.JPEG_PROC.tagId] as? IntArray
    @Deprecated("For parsing of deprecated Tiff files")
    val jpegInterchangeFormat: IntArray? = tags[TiffTags.JPEG_INTERCHANGE_FORMAT.tagId] as? IntArray
    @Deprecated("For parsing of deprecated Tiff files")
    val jpegInterchangeFormatLength: IntArray? = tags[TiffTags.JPEG_INTERCHANGE_FORMAT_LENGTH.tagId] as? IntArray
    @Deprecated("For parsing of deprecated Tiff files")
    val jpegRestartInterval: IntArray? = tags[TiffTags.JPEG_RESTART_INTERVAL.tagId] as? IntArray
    @Deprecated("For parsing of deprecated Tiff files")
    val jpegLosslessPredictors: IntArray? = tags[TiffTags.JPEG_LOSSLESS_PREDICTORS.tagId] as? IntArray
    @Deprecated("For parsing of deprecated Tiff files")
    val jpegPointTransforms: IntArray? = tags[TiffTags.JPEG_POINT_TRANSFORMS.tagId] as? IntArray
    @Deprecated("For parsing of deprecated Tiff files")
    val jpegQTables: IntArray? = tags[TiffTags.JPEG_QTABLES.tagId] as? IntArray
    @Deprecated("For parsing of deprecated Tiff files")
    val jpegDCTables: IntArray? = tags[TiffTags.JPEG_DCTABLES.tagId] as? IntArray
    @Deprecated("For parsing of deprecated Tiff files")
    val jpegACTables: IntArray? = tags[TiffTags.JPEG_ACTABLES.tagId] as? IntArray

    // YCbCr
    val yCbCrCoefficients: DoubleArray? = tags[TiffTags.YCBCR_COEFFICIENTS.tagId] as? DoubleArray
    val yCbCrSubSampling: IntArray? = tags[TiffTags.YCBCR_SUB_SAMPLING.tagId] as? IntArray
    val yCbCrPositioning: IntArray? = tags[TiffTags.YCBCR_POSITIONING.tagId] as? IntArray
    val referenceBlackWhite: DoubleArray? = tags[TiffTags.REFERENCE_BLACK_WHITE.tagId] as? DoubleArray

    // Misc metadata
    val rating: IntArray? = tags[TiffTags.RATING.tagId] as? IntArray
    /**
     * Binary blobs such as XMP, ICC and IPTC are exposed as stored, with nothing parsed or
     * validated here.
     */
    val xmp: ByteArray? = tags[TiffTags.XMP.tagId] as? ByteArray
    val copyright: String? = tags[TiffTags.COPYRIGHT.tagId] as? String
    val exifIFDPointer: IntArray? = tags[TiffTags.EXIF_IFD_POINTER.tagId] as? IntArray
    val gpsIFDPointer: IntArray? = tags[TiffTags.GPS_IFD_POINTER.tagId] as? IntArray
    val iccProfile: ByteArray? = tags[TiffTags.ICC_PROFILE.tagId] as? ByteArray
    val iptcNaa: ByteArray? = tags[TiffTags.IPTC_NAA.tagId] as? ByteArray
    val photoshopImageResources: ByteArray? = tags[TiffTags.PHOTOSHOP_IMAGE_RESOURCES.tagId] as? ByteArray
    val gdalMetadata: String? = tags[TiffTags.GDAL_METADATA.tagId] as? String
    /**
     * The no-data value stays as text, so converting it to a number is left to the caller.
     */
    val gdalNoData: String? = tags[TiffTags.GDAL_NODATA.tagId] as? String

    // DNG metadata
    val dngVersion: ByteArray? = tags[TiffTags.DNG_VERSION.tagId] as? ByteArray
    val dngBackwardVersion: ByteArray? = tags[TiffTags.DNG_BACKWARD_VERSION.tagId] as? ByteArray
    val uniqueCameraModel: String? = tags[TiffTags.UNIQUE_CAMERA_MODEL.tagId] as? String
    val colorMatrix1: DoubleArray? = tags[TiffTags.COLOR_MATRIX_1.tagId] as? DoubleArray
    val colorMatrix2: DoubleArray? = tags[TiffTags.COLOR_MATRIX_2.tagId] as? DoubleArray
    val asShotNeutral: DoubleArray? = tags[TiffTags.AS_SHOT_NEUTRAL.tagId] as? DoubleArray
    @Deprecated("For parsing of deprecated Tiff files")
    val jpgFromRaw: ByteArray? = tags[TiffTags.JPG_FROM_RAW.tagId] as? ByteArray
    @Deprecated("For parsing of deprecated Tiff files")
    val imageLayer: IntArray? = tags[TiffTags.IMAGE_LAYER.tagId] as? IntArray

    /**
     * GeoTIFF fields are looked up in the same map by GeoTiffTags ids. A GeoTIFF id that matched a
     * TiffTags id would be read by both properties.
     */
    val modelPixelScale: DoubleArray? = tags[GeoTiffTags.MODEL_PIXEL_SCALE.tagId] as? DoubleArray
    val intergraphMatrix: DoubleArray? = tags[GeoTiffTags.INTERGRAPH_MATRIX.tagId] as? DoubleArray
    val modelTiepoint: DoubleArray? = tags[GeoTiffTags.MODEL_TIEPOINT.tagId] as? DoubleArray
    val modelTransformation: DoubleArray? = tags[GeoTiffTags.MODEL_TRANSFORMATION.tagId] as? DoubleArray

    /**
     * Raw key directory array. parsedGeoKeys gets its entries from here, with the double and ASCII
     * params beside it as the value sources.
     */
    val geoKeyDirectory: IntArray? = tags[GeoTiffTags.GEO_KEY_DIRECTORY.tagId] as? IntArray
    val geoDoubleParams: DoubleArray? = tags[GeoTiffTags.GEO_DOUBLE_PARAMS.tagId] as? DoubleArray
    val geoAsciiParams: String? = tags[GeoTiffTags.GEO_ASCII_PARAMS.tagId] as? String
    /**
     * Built on first read and cached after that. A directory whose geo keys are never read never
     * builds a ParsedGeoKeys. Kotlin's default lazy is synchronized, so threads that race on first
     * access get one shared instance. The three input fields are vals fixed at construction, so
     * the cached result cannot fall out of step with them. If construction throws, the exception
     * surfaces at that first read, and the next read tries again.
     */
    val parsedGeoKeys: ParsedGeoKeys by lazy {
        ParsedGeoKeys(
            keyDirectory = geoKeyDirectory,
            doubleParams = geoDoubleParams,
            asciiParams = geoAsciiParams
        )
    }

}
