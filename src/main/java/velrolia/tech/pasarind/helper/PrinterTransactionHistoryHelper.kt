/*
 * Builds a transaction-history receipt and sends it as raw bytes to a Bluetooth printer through
 * the socket's output stream. printOut is the entry point. It takes the stream from the socket and
 * writes a header with the logged-in store's name and outlet address. It then writes one block per
 * order (date, invoice and time, status and payment method, item text) and ends with blank feeds
 * and a flush. The private helpers all write to the shared opstream field that printOut assigns,
 * so they only work once it is set. Padding helpers lay two strings out on one fixed-width line,
 * and bitmap helpers resize images and turn them into printer bytes through Printer.decodeBitmap.
 */
package velrolia.tech.pasarind.helper

import android.bluetooth.BluetoothSocket
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.extension.convertDate
import velrolia.tech.pasarind.util.UserFunction
import timber.log.Timber

/**
 * Needs the activity for resources, the orders to list and a connected socket; a null or empty
 * list prints only the header and trailing feeds, and a null socket prints nothing.
 */
class PrinterTransactionHistoryHelper(
    val activity: FragmentActivity,
    val itemList: ArrayList<Order>?,
    val btsocket: BluetoothSocket?
) {
    /**
     * Set only by printOut; the private print methods dereference it with !!, so they rely on
     * printOut having already checked it is non-null.
     */
    private var opstream: OutputStream? = null

    /**
     * Every failure is printed as a stack trace and swallowed, so a failed write just stops the
     * receipt early; the stream is flushed here but not closed, leaving the socket to the caller.
     */
    fun printOut() {
        try {
            opstream = btsocket?.outputStream
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (opstream != null) {
            try {
                // Written once before any text so printing starts from a known mode; these bytes
                // are the same as the normal sequence in printCustom.
                val format = byteArrayOf(27, 33, 0)
                val now = Calendar.getInstance().time
                val date = SimpleDateFormat("dd/MMM/yyyy HH:mm", Locale.US).format(now)
                val storeName = UserFunction.instance.getLoginStoreName()
                val storeAddress = UserFunction.instance.getLoginOutletAddress()
                opstream!!.write(format)
                // The store name uses size 1 and the address size 0, both centred; a missing value
                // prints as an empty string followed by the feed.
                printCustom(storeName ?: "", 1, 1)
                printNewLine()
                printCustom(storeAddress ?: "", 0, 1)
                printNewLine()
                printNewLine()
                printNewLine()
                if (itemList != null) {
                    if (itemList.isNotEmpty()) {
                        for (x in 0 until itemList.size) {
                            // A null stateId is passed as 0, and Order.stateName combines it with
                            // refundStatus into the label shown on the left of the status line.
                            val orderStatus = Order.stateName(
                                itemList[x].stateId ?: 0,
                                itemList[x].refundStatus
                            )

                            // The same created timestamp is parsed with the yyyy-MM-dd HH:mm:ss
                            // pattern twice: here into a date-only heading, and below into HH:mm
                            // placed to the right of the invoice id.
                            printCustom("${"${itemList[x].created}".convertDate("yyyy-MM-dd HH:mm:ss","dd MMM yyyy", Locale.US)}", 0, 0)
                            printNewLine()
                            printText(leftRightAlign("${itemList[x].invoiceId}", "${"${itemList[x].created}".convertDate("yyyy-MM-dd HH:mm:ss","HH:mm", Locale.US)}"))
                            printNewLine()
                            printText(
                                leftRightAlign(
                                    orderStatus,
                                    itemList[x].paymentMethod ?: ""
                                )
                            )
                            printNewLine()

                            // Printed in normal size and left-aligned, since printCustom sets both
                            // again before each message.
                            printCustom("${itemList[x].itemListText}", 0, 0)

                            printNewLine()
                            printNewLine()
                        }
                    }
                }
                // Four extra feeds follow the last order, then flush pushes everything buffered in
                // the stream out to the printer.
                printNewLine()
                printNewLine()
                printNewLine()
                printNewLine()
                opstream!!.flush()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Pads to a 20-column line, e.g. "Total" (5) and "10.000" (6) get 9 spaces for 20 characters;
     * when the two already reach 20 they are joined with no space.
     */
    private fun totalItem(label: String, price: String): String {
        var response = ""
        var spaces = ""
        val paddingSpaceCount = 20 - (label.length + price.length)
        if (paddingSpaceCount > 0) {
            for (index in 0 until paddingSpaceCount) {
                spaces += " "
            }
            response = "$label$spaces$price"
        } else {
            response = "$label$price"
        }

        return response
    }

    /**
     * Pads name and price to the same 31-column width as leftRightAlign; when the price alone is
     * 31 characters or longer, only the price is returned.
     */
    private fun test(name: String, price: String): String {
        var string = ""
        var spaces = ""
        val maxSpace = 31
        val paddingSpaceCount = maxSpace - (name.length + price.length)

        if (paddingSpaceCount > 0) {
            for (index in 0 until paddingSpaceCount) {
                spaces += " "
            }
            string = "$name$spaces$price"
        } else {
            if (maxSpace - price.length > 0) {
                if ((maxSpace - price.length) - name.length > 0) {
                    val spaceCount = (maxSpace - price.length) - name.length
                    for (index in 0 until spaceCount) {
                        spaces += " "
                    }
                    string = "$name$spaces$price"
                }
            } else {
                string = price
            }
        }

        return string
    }

    /**
     * Fills a 31-column line with the left text flush left and the right text flush right, e.g.
     * "INV-001" (7) and "12:30" (5) get 19 spaces. If together they reach 31, they are joined by
     * one space. If the right text alone is 31 or longer, only it is returned.
     */
    private fun leftRightAlign(textLeft: String, textRight: String): String {
        var string = ""
        var spaces = ""
        val maxSpace = 31
        val paddingSpaceCount = maxSpace - (textLeft.length + textRight.length)

        if (paddingSpaceCount > 0) {
            for (index in 0 until paddingSpaceCount) {
                spaces += " "
            }
            string = "$textLeft$spaces$textRight"
        } else {
            if (maxSpace - textRight.length > 0) {
                if ((maxSpace - textRight.length) - textLeft.length > 0) {
                    val spaceCount = (maxSpace - textRight.length) - textLeft.length
                    for (index in 0 until spaceCount) {
                        spaces += " "
                    }
                    string = "$textLeft$spaces$textRight"
                } else {
                    string = "$textLeft $textRight"
                }
            } else {
                string = textRight
            }
        }

        return string
    }

    /**
     * Same 31-column layout as leftRightAlign for a label and amount, e.g. "Kopi x2" (7) and
     * "30.000" (6) get 18 spaces; an amount of 31 characters or more is returned alone.
     */
    private fun itemWithPrice(itemLabel: String, subtotalAfterDiscount: String): String {
        var string = ""
        var spaces = ""
        val maxSpace = 31
        val paddingSpaceCount = maxSpace - (itemLabel.length + subtotalAfterDiscount.length)

        if (paddingSpaceCount > 0) {
            for (index in 0 until paddingSpaceCount) {
                spaces += " "
            }
            string = "$itemLabel$spaces$subtotalAfterDiscount"
        } else {
            if (maxSpace - subtotalAfterDiscount.length > 0) {
                if ((maxSpace - subtotalAfterDiscount.length) - itemLabel.length > 0) {
                    val spaceCount =
                        (maxSpace - subtotalAfterDiscount.length) - itemLabel.length
                    for (index in 0 until spaceCount) {
                        spaces += " "
                    }
                    string = "$itemLabel$spaces$subtotalAfterDiscount"
                }
            } else {
                string = subtotalAfterDiscount
            }
        }

        return string
    }

    /**
     * size chooses one of four three-byte mode sequences and align one of the PrinterCommands
     * alignment commands; any other value writes nothing for that setting, so the printer keeps
     * its previous mode. msg goes out as UTF-8 bytes, Kotlin's toByteArray default. Only
     * IOException is caught here, so a null opstream would throw to the caller.
     */
    private fun printCustom(msg: String, size: Int, align: Int) {
        val normal = byteArrayOf(0x1B, 0x21, 0x00)
        //size
        val bb = byteArrayOf(0x1B, 0x21, 0x08)
        val bb2 = byteArrayOf(0x1B, 0x21, 0x20)
        val bb3 = byteArrayOf(0x1B, 0x21, 16)

        try {
            when (size) {
                0 -> opstream!!.write(normal)
                1 -> opstream!!.write(bb)
                2 -> opstream!!.write(bb2)
                3 -> opstream!!.write(bb3)
            }

            when (align) {
                0 -> //left align
                    opstream!!.write(PrinterCommands.ESC_ALIGN_LEFT)
                1 -> //center align
                    opstream!!.write(PrinterCommands.ESC_ALIGN_CENTER)
                2 -> //right align
                    opstream!!.write(PrinterCommands.ESC_ALIGN_RIGHT)
            }
            opstream!!.write(msg.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    //print new line
    private fun printNewLine() {
        try {
            opstream!!.write(PrinterCommands.FEED_LINE)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Scale factors are target size over source size per axis, e.g. 480x320 to 240x160 gives 0.5
     * and 0.5; the false flag turns filtering off when scaling.
     */
    private fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height

        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        val resizedBitmap = Bitmap.createBitmap(
            bm, 0, 0, width, height,
            matrix, false
        )
        // The input bitmap is recycled here unless it is the result itself, so callers must not
        // use it after this call.
        if (resizedBitmap !== bm) bm.recycle()
        return resizedBitmap
    }

    private fun printPhoto(imagePath: String) {
        try {
            // If decodeFile returns null, reading width throws and the catch below absorbs it, so
            // nothing is printed for an unreadable path.
            val bmp = BitmapFactory.decodeFile(File(imagePath).path)
            val width = bmp.width
            val height = bmp.height

            Timber.e("HASIL ${bmp != null}")
            // Fixes the width at 240 pixels and keeps the aspect ratio with integer math, e.g.
            // 480x320 becomes 240x160.
            val resized: Bitmap = getResizedBitmap(bmp, 240, height * 240 / width)

            Timber.e("HASIL ${resized != null}")

            val command = Printer.decodeBitmap(resized)

            Timber.e("HASIL ${command != null}")

            // Centre alignment is sent before the image bytes, and printLogo adds a line feed
            // after them.
            opstream!!.write(PrinterCommands.ESC_ALIGN_CENTER)
            printLogo(command)
            
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Prints a 30x30 copy of the bitmap left-aligned, with no line feed after it.
     */
    private fun printPhoto(bitmap: Bitmap) {
        try {
            val resized: Bitmap = getResizedBitmap(bitmap, 30, 30)
            val command = Printer.decodeBitmap(resized)
            opstream!!.write(PrinterCommands.ESC_ALIGN_LEFT)
            opstream!!.write(command)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes only the bytes decoded from drawTextToBitmap's result, with no alignment command or
     * line feed.
     */
    private fun printPhoto(bitmap: Bitmap, text:String) {
        try {
            val resized: Bitmap = getResizedBitmap(bitmap, 30, 30)
            val command = Printer.decodeBitmap(resized)
            
            
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            textPaint.textSize = 15f
            textPaint.color = activity.resources.getColor(R.color.blue_text)
            textPaint.textAlign = Paint.Align.LEFT
            val baseline: Float = -textPaint.ascent() // ascent() is negative
            val width = (textPaint.measureText(text + "0.5") ).toInt()
            val height = (baseline + textPaint.descent() + 0.5f).toInt()
            val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(image)
            canvas.drawText(text, 0f, baseline, textPaint)
            
            val bm = drawTextToBitmap(activity, R.drawable.instagram, 70, "examplestoreofficial", "examplestore")
            val command2 = Printer.decodeBitmap(bm)
            
            opstream!!.write(command2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Draws two strings onto a mutable copy of a drawable and returns that copy.
     */
    private fun drawTextToBitmap(
        context: Context,
        gResId: Int,
        textSize: Int,
        text1: String,
        text2: String
    ): Bitmap {

        val resources = context.resources
        val scale = resources.displayMetrics.density

        var bitmap = BitmapFactory.decodeResource(resources, gResId)

        var bitmapConfig = bitmap.config
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true)

        val canvas = Canvas(bitmap)
        // new antialised Paint
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // text color
        paint.color = Color.rgb(93, 101, 67)
        // text size in pixels
        paint.textSize = (textSize * scale).roundToInt().toFloat()
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE)

        val textRect = Rect()
        paint.getTextBounds(text1, 0, text1.length, textRect)
        // Each string is centred horizontally and then moved 470 pixels left; the first baseline
        // sits 140 pixels above the centred position and the second 235 pixels below it.
        val x = (bitmap.width - textRect.width()) / 2f
        canvas.drawText(text1, x - 470, (bitmap.height + textRect.height()) / 2f - 140, paint)
        paint.getTextBounds(text2, 0, text2.length, textRect)
        val y = (bitmap.width - textRect.width()) / 2f
        canvas.drawText(text2, y - 470, (bitmap.height + textRect.height()) / 2f + 235, paint)
        return bitmap
    }

    /**
     * Unlike the String overload, this one adds a line feed after the bytes.
     */
    private fun printText(msg: ByteArray) {
        try {
            // Print normal text
            opstream!!.write(msg)
            printNewLine()

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun printLogo(msg: ByteArray) {
        try {
            // Print normal text
            opstream!!.write(msg)
            printNewLine()

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Writes UTF-8 bytes with no line feed, so printOut follows each call with printNewLine.
     */
    private fun printText(msg: String) {
        try {
            // Print normal text
            opstream!!.write(msg.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

}
