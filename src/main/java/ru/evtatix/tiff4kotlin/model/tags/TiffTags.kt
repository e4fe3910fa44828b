/*
 * Maps numeric TIFF tag ids, baseline ones plus JPEG, YCbCr, metadata, GDAL and DNG ones, to enum
 * constants that each carry the id and a readable label. The companion builds one id index over
 * all entries when the class initialises, and fromTagId uses it to turn a raw tag number into a
 * constant or null. GeoTIFF tag ids are kept in the separate GeoTiffTags enum, so an id such as
 * 33550 resolves only there.
 */
package ru.evtatix.tiff4kotlin.model.tags

enum class TiffTags(val tagId: Int, val label: String) {

    // @formatter:off
    NEW_SUBFILE_TYPE(254, "NewSubfileType"),
    SUBFILE_TYPE(255, "SubfileType"),
    /**
     * The constant name and the label differ here: IMAGE_HEIGHT carries the label "ImageLength",
     * so code that matches on label text must use the label, not the constant name.
     */
    IMAGE_WIDTH(256, "ImageWidth"),
    IMAGE_HEIGHT(257, "ImageLength"),
    BITS_PER_SAMPLE(258, "BitsPerSample"),
    COMPRESSION(259, "Compression"),
    PHOTOMETRIC_INTERPRETATION(262, "PhotometricInterpretation"),
    THRESHOLDING(263, "Threshholding"),
    CELL_WIDTH(264, "CellWidth"),
    CELL_LENGTH(265, "CellLength"),
    FILL_ORDER(266, "FillOrder"),
    DOCUMENT_NAME(269, "DocumentName"),
    IMAGE_DESCRIPTION(270, "ImageDescription"),
    MAKE(271, "Make"),
    MODEL(272, "Model"),
    STRIP_OFFSETS(273, "StripOffsets"),
    ORIENTATION(274, "Orientation"),
    SAMPLES_PER_PIXEL(277, "SamplesPerPixel"),
    ROWS_PER_STRIP(278, "RowsPerStrip"),
    STRIP_BYTE_COUNTS(279, "StripByteCounts"),
    MIN_SAMPLE_VALUE(280, "MinSampleValue"),
    MAX_SAMPLE_VALUE(281, "MaxSampleValue"),
    X_RESOLUTION(282, "XResolution"),
    Y_RESOLUTION(283, "YResolution"),
    PLANAR_CONFIGURATION(284, "PlanarConfiguration"),
    PAGE_NAME(285, "PageName"),
    X_POSITION(286, "XPosition"),
    Y_POSITION(287, "YPosition"),
    FREE_OFFSETS(288, "FreeOffsets"),
    FREE_BYTE_COUNTS(289, "FreeByteCounts"),
    GRAY_RESPONSE_UNIT(290, "GrayResponseUnit"),
    GRAY_RESPONSE_CURVE(291, "GrayResponseCurve"),
    T4_OPTIONS(292, "T4Options"),
    T6_OPTIONS(293, "T6Options"),
    RESOLUTION_UNIT(296, "ResolutionUnit"),
    PAGE_NUMBER(297, "PageNumber"),
    TRANSFER_FUNCTION(301, "TransferFunction"),
    SOFTWARE(305, "Software"),
    DATE_TIME(306, "DateTime"),
    ARTIST(315, "Artist"),
    HOST_COMPUTER(316, "HostComputer"),
    PREDICTOR(317, "Predictor"),
    WHITE_POINT(318, "WhitePoint"),
    PRIMARY_CHROMATICITIES(319, "PrimaryChromaticities"),
    COLOR_MAP(320, "ColorMap"),
    HALFTONE_HINTS(321, "HalftoneHints"),
    TILE_WIDTH(322, "TileWidth"),
    TILE_LENGTH(323, "TileLength"),
    TILE_OFFSETS(324, "TileOffsets"),
    TILE_BYTE_COUNTS(325, "TileByteCounts"),
    SUB_IFDS(330, "SubIFDs"),
    INK_SET(332, "InkSet"),
    INK_NAMES(333, "InkNames"),
    NUMBER_OF_INKS(334, "NumberOfInks"),
    DOT_RANGE(336, "DotRange"),
    TARGET_PRINTER(337, "TargetPrinter"),
    EXTRA_SAMPLES(338, "ExtraSamples"),
    SAMPLE_FORMAT(339, "SampleFormat"),
    S_MIN_SAMPLE_VALUE(340, "SMinSampleValue"),
    S_MAX_SAMPLE_VALUE(341, "SMaxSampleValue"),
    TRANSFER_RANGE(342, "TransferRange"),
    JPEG_TABLES(347, "JPEGTables"),
    /**
     * For  decoding of deprecated Tiff files
     */
    @Deprecated(message = "For  decoding of deprecated Tiff files")
    JPEG_PROC(512, "JPEGProc"),
    /**
     * Deprecated constants stay in entries, so fromTagId still resolves ids 512 to 521; only
     * direct references to these constants in code raise a deprecation warning.
     */
    @Deprecated(message = "For  decoding of deprecated Tiff files")
    JPEG_INTERCHANGE_FORMAT(513, "JPEGInterchangeFormat"),
    @Deprecated(message = "For  decoding of deprecated Tiff files")
    JPEG_INTERCHANGE_FORMAT_LENGTH(514, "JPEGInterchangeFormatLength"),
    @Deprecated(message = "For  decoding of deprecated Tiff files")
    JPEG_RESTART_INTERVAL(515, "JPEGRestartInterval"),
    @Deprecated(message = "For  decoding of deprecated Tiff files")
    JPEG_LOSSLESS_PREDICTORS(517, "JPEGLosslessPredictors"),
    @Deprecated(message = "For  decoding of deprecated Tiff files")
    JPEG_POINT_TRANSFORMS(518, "JPEGPointTransforms"),
    @Deprecated(message = "For  decoding of deprecated Tiff files")
    JPEG_QTABLES(519, "JPEGQTables"),
    @Deprecated(message = "For  decoding of deprecated Tiff files")
    JPEG_DCTABLES(520, "JPEGDCTables"),
    @Deprecated(message = "For  decoding of deprecated Tiff files")
    JPEG_ACTABLES(521, "JPEGACTables"),
    YCBCR_COEFFICIENTS(529, "YCbCrCoefficients"),
    YCBCR_SUB_SAMPLING(530, "YCbCrSubSampling"),
    YCBCR_POSITIONING(531, "YCbCrPositioning"),
    REFERENCE_BLACK_WHITE(532, "ReferenceBlackWhite"),
    /**
     * Declaration order does not follow id order, since 18246 comes before 700. Lookup goes
     * through the id map, so order does not affect it, but entries and ordinal still follow
     * declaration order.
     */
    RATING(18246, "Rating"),
    XMP(700, "XMP"),
    COPYRIGHT(33432, "Copyright"),
    EXIF_IFD_POINTER(34665, "ExifIFDPointer"),
    GPS_IFD_POINTER(34853, "GPSInfoIFDPointer"),
    ICC_PROFILE(34675, "ICCProfile"),
    IPTC_NAA(33723, "IPTC-NAA"),
    PHOTOSHOP_IMAGE_RESOURCES(34377, "PhotoshopImageResources"),
    GDAL_METADATA(42112, "GDALMetadata"),
    GDAL_NODATA(42113, "GDALNoData"),
    DNG_VERSION(50706, "DNGVersion"),
    DNG_BACKWARD_VERSION(50707, "DNGBackwardVersion"),
    UNIQUE_CAMERA_MODEL(50708, "UniqueCameraModel"),
    COLOR_MATRIX_1(50721, "ColorMatrix1"),
    COLOR_MATRIX_2(50722, "ColorMatrix2"),
    AS_SHOT_NEUTRAL(50728, "AsShotNeutral"),
    /**
     * For  decoding of deprecated Tiff files
     */
    @Deprecated(message = "For  decoding of deprecated Tiff files")
    JPG_FROM_RAW(46, "JpgFromRaw"),
    @Deprecated(message = "For  decoding of deprecated Tiff files")
    IMAGE_LAYER(34732, "ImageLayer");
    // @formatter:on

    companion object {
        /**
         * associateBy keeps the last entry for a repeated key, so two constants with one id would
         * make the earlier one unreachable by id. The ids declared here are all distinct.
         */
        private val byId = entries.associateBy { it.tagId }

        /**
         * Returns null for any id that is not declared. For example, 257 gives IMAGE_HEIGHT, while
         * 33550 gives null because that id belongs to GeoTiffTags.
         */
        fun fromTagId(tagId: Int): TiffTags? = byId[tagId]
    }
}
