package velrolia.tech.pasarind.helper

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Turns a bitmap into printer bytes. Not the stored printer model (database.model.Printer).
 */
object Printer {

    /**
     * Encodes bmp as one ESC/POS raster command, GS v 0 m xL xH yL yH d1...dk, with m = 0 (normal
     * size), x the bytes per row and y the rows. Each bit is one dot, most significant bit first,
     * 1 printing black. A pixel prints when it is mostly opaque and darker than mid grey; the last
     * byte of a row is padded with white. The command is complete on its own, so callers can write
     * it straight after an alignment command.
     */
    @JvmStatic
    fun decodeBitmap(bmp: Bitmap): ByteArray {
        val width = bmp.width
        val height = bmp.height
        val bytesPerRow = (width + 7) / 8
        val header = byteArrayOf(
            0x1D, 0x76, 0x30, 0x00,
            (bytesPerRow and 0xFF).toByte(), ((bytesPerRow shr 8) and 0xFF).toByte(),
            (height and 0xFF).toByte(), ((height shr 8) and 0xFF).toByte()
        )
        val data = ByteArray(bytesPerRow * height)
        val pixels = IntArray(width * height)
        bmp.getPixels(pixels, 0, width, 0, 0, width, height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val pixel = pixels[y * width + x]
                // ITU-R BT.601 luma, scaled to 0..255.
                val luma = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000
                if (Color.alpha(pixel) >= 128 && luma < 128) {
                    val index = y * bytesPerRow + x / 8
                    data[index] = (data[index].toInt() or (0x80 ushr (x % 8))).toByte()
                }
            }
        }
        return header + data
    }
}
