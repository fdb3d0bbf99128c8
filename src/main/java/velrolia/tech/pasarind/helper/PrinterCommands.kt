package velrolia.tech.pasarind.helper

/**
 * ESC/POS command bytes sent ahead of text or images.
 */
object PrinterCommands {

    /** LF: prints the buffer and feeds one line. */
    @JvmField
    val FEED_LINE = byteArrayOf(0x0A)

    /** ESC a n: justification, n = 0 left, 1 centre, 2 right. Stays in effect until changed. */
    @JvmField
    val ESC_ALIGN_LEFT = byteArrayOf(0x1B, 0x61, 0x00)

    @JvmField
    val ESC_ALIGN_CENTER = byteArrayOf(0x1B, 0x61, 0x01)

    @JvmField
    val ESC_ALIGN_RIGHT = byteArrayOf(0x1B, 0x61, 0x02)

    /**
     * ESC * m nL nH: bit-image mode, m = 33 (24-dot double density). nL = nH = 0 announces no
     * column data, so the raster command that Printer.decodeBitmap builds and that follows it is
     * not taken as image columns.
     */
    @JvmField
    val SELECT_BIT_IMAGE_MODE = byteArrayOf(0x1B, 0x2A, 33, 0x00, 0x00)
}
