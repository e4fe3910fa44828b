/*
 * Reads numbers from a wrapped ByteBuffer at its current position, and each read moves the
 * position by the value's size. Reads start big-endian; setting order also switches the buffer's
 * order, so set it before any multi-byte read. A read past the limit throws
 * BufferUnderflowException.
 */
package ru.evtatix.tiff4kotlin.utils

import java.nio.ByteBuffer

/**
 * Sequential reader over a byte array in a settable [order].
 */
class ByteArrayReader(bytes: ByteArray) {
    private val buffer = ByteBuffer.wrap(bytes)

    var order: TiffByteOrder = TiffByteOrder.BIG_ENDIAN
        set(value) {
            field = value
            buffer.order(value.byteOrder)
        }

    var position: Int
        get() = buffer.position()
        set(value) {
            buffer.position(value)
        }

    val limit: Int get() = buffer.limit()
    val remaining: Int get() = buffer.remaining()

    fun readShort(): Short = buffer.getShort()
    fun readInt(): Int = buffer.getInt()
    fun readLong(): Long = buffer.getLong()
    fun readFloat(): Float = buffer.getFloat()
    fun readDouble(): Double = buffer.getDouble()
    fun readBytes(dst: ByteArray) {
        buffer.get(dst)
    }
}
