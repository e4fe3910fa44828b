package ru.evtatix.tiff4kotlin.model.tags

/**
 * tagId is the numeric TIFF tag; each value must be unique, since the lookup map keeps only the
 * last entry per id.
 */
enum class GeoTiffTags(val tagId: Int, val label: String) {
    /**
     * The tag used to specify the size of raster pixel spacing in the
     * geodetic model space.
     */
    MODEL_PIXEL_SCALE(33550, "ModelPixelScaleTag"),

    /**
     * Used in interchanging Tiepoint registration data between Intergraph and
     * GeoTIFF
     */
    INTERGRAPH_MATRIX(33920, "IntergraphMatrixTag"),

    /**
     * This tag stores raster->model tiepoint pairs in the order
     * [
     * I,J,K, X,Y,Z...
     * ]
     * where (I,J,K) is the point at location (I,J) in raster space
     * with pixel-value K, and (X,Y,Z) is a vector in model space.
     * 
     */
    MODEL_TIEPOINT(33922, "ModelTiepointTag"),

    /**
     * The following tag can be used as an alternative to the ModelPixelScaleTag
     * and ModelTiepointTag, if the transformation between raster and model space
     * is a general affine transformation, e.g. with rotations or shears.
     */
    MODEL_TRANSFORMATION(34264, "ModelTransformationTag"),

    GEO_KEY_DIRECTORY(34735, "GeoKeyDirectoryTag"),

    GEO_DOUBLE_PARAMS(34736, "GeoDoubleParamsTag"),

    GEO_ASCII_PARAMS(34737, "GeoAsciiParamsTag");

    companion object {
        private val byId = entries.associateBy { it.tagId }

        /**
         * Returns null for any id not listed here, so callers must handle unknown tags.
         */
        fun fromTagId(tagId: Int): GeoTiffTags? = byId[tagId]
    }
}
