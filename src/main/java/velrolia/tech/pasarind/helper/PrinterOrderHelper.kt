/*
 * Formats receipts and sends them as raw bytes to a Bluetooth thermal printer: a cashier shift
 * cash-flow report, a kitchen ticket, a customer bill and a test page. Each public print method
 * first copies the socket's output stream into opstream, the one piece of shared state. It then
 * calls private helpers that all write to that stream through opstream!!, so the helpers only work
 * after a public method has set it. Most text rows are padded to 31 columns and the bill totals to
 * 20. printCustom sets a text mode and an alignment that stay in force for later writes. Errors
 * are caught and printed, and flush is the last step of each public method.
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

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

import velrolia.tech.pasarind.R
import velrolia.tech.pasarind.database.model.CashierLog
import velrolia.tech.pasarind.database.model.Order
import velrolia.tech.pasarind.database.model.OrderItem
import velrolia.tech.pasarind.database.model.TmpTransaction
import velrolia.tech.pasarind.extension.rupiahThousandFormat
import velrolia.tech.pasarind.util.UserFunction
import velrolia.tech.pasarind.util.Utils

import timber.log.Timber

/**
 * Holds the activity used for string, color and drawable lookups, the order that printKitchen and
 * printOut render, and the socket whose stream every print method writes to. A null socket leaves
 * opstream null, so each public method sends nothing.
 */
class PrinterOrderHelper(val activity: FragmentActivity, val order: Order?, private val btsocket: BluetoothSocket?) {
    /**
     * Assigned at the start of each public print method and used by every private writer. It is
     * null when the socket is null; if reading the stream throws, it keeps whatever value it had
     * before.
     */
    private var opstream: OutputStream? = null
    /**
     * Output pattern for the open and close times on the cash-flow report, with Indonesian month
     * abbreviations.
     */
    private val formatHeader: DateTimeFormatter = DateTimeFormat.forPattern("dd/MMM/yyyy HH:mm").withLocale(Locale("id"))
    /**
     * Parses the cashier log's open and close strings, which must be in year-month-day
     * hour:minute:second form; a string in any other shape throws and ends the report at that
     * point.
     */
    private val mysqlFormat: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale("en"))

    /**
     * Prints the shift report for one cashierLog: a store header, cashier and open/close times,
     * then numbered sections for cash flow, sales per payment method, products sold, void/refund,
     * tax and discount, and what the cashier received. It ends with a summary whose difference
     * compares the cashier's takings with the system amount. Missing numeric fields count as zero.
     */
    fun printCashFlow(cashierLog: CashierLog) {
        try {
            opstream = btsocket?.outputStream
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (opstream != null) {
            try {

                // These are the same three bytes as the normal-size mode in printCustom, sent once
                // so the report starts in that mode before any header line.
                val format = byteArrayOf(27, 33, 0x00)
                // customBill decides which header parts print; without it, a fixed header of logo,
                // store name and outlet address is used.
                val filter = UserFunction.getInstance().loginStoreSession?.customBill

                opstream!!.write(format)
                if (filter != null) {
                    if (filter.showLogo) {
                        printPhoto(UserFunction.getInstance().fileStoreLogoPath ?: "")
                    }

                    if (filter.showStoreName) {
                        printCustom(UserFunction.getInstance().loginStoreName ?: "", 1, 1)
                    }
                    // Each of these newlines runs whether or not the field above it was shown, so
                    // a hidden field still leaves a blank line and the header keeps the same
                    // height.
                    printNewLine()

                    if (filter.showAddress) {
                        printCustom(filter.address ?: "", 0, 1)
                    }
                    printNewLine()

                    if (filter.showCity) {
                        printCustom(filter.city ?: "", 0, 1)
                    }
                    printNewLine()

                    if (filter.showProvince) {
                        // Province gets a trailing space and no newline, so the zip code follows
                        // on the same line; province is concatenated directly, so a null value
                        // prints as the text null.
                        printCustom(filter.province + " ", 0, 1)
                    }

                    if (filter.showZipCode) {
                        printCustom(filter.zip ?: "", 0, 1)
                    }
                    printNewLine()

                    if (filter.showPhone) {
                        printCustom(filter.phone ?: "", 0, 1)
                    }

                    printNewLine()
                } else {
                    printPhoto(UserFunction.getInstance().fileStoreLogoPath ?: "")
                    printCustom(UserFunction.getInstance().loginStoreName ?: "", 1, 1)
                    printNewLine()
                    printCustom(UserFunction.getInstance().loginOutletAddress ?: "", 0, 1)
                    printNewLine()
                }
                printNewLine()
                printText("--------------------------------")
                printNewLine()
                // Without a cashier the Kasir row is skipped, but the newline after it still
                // prints.
                cashierLog.cashier?.let {
                    printCustom(itemWithPrice("Kasir", it.name ?: ""), 0, 1)
                }
                printNewLine()
                // open!! throws when open is null, and an unparsable string makes parseDateTime
                // throw; either goes to the catch below, so the rest of the report and the final
                // flush are skipped.
                val openAt = mysqlFormat.parseDateTime(cashierLog.open!!).toString(formatHeader)
                printCustom(itemWithPrice("Buka Kasir", openAt), 0, 1)
                printNewLine()
                // A shift with no close time yet shows the time of printing as its close time.
                if (!cashierLog.close.isNullOrEmpty()) {
                    val closeAt = mysqlFormat.parseDateTime(cashierLog.close!!).toString(formatHeader)
                    printCustom(itemWithPrice("Tutup Kasir", closeAt), 0, 1)
                } else {
                    val closeAt = DateTime().toString(formatHeader)
                    printCustom(itemWithPrice("Tutup Kasir", closeAt), 0, 1)
                }
                printNewLine()
                printNewLine()
                printText("----------- ARUS KAS -----------")
                printNewLine()
                val beginningCash = cashierLog.beginningCash ?: 0.0
                val cashInCash = cashierLog.totalCashIn ?: 0.0
                // Cash out is subtracted as an absolute value, so its stored sign does not matter:
                // 100000 + 50000 - abs(-20000) = 130000, the same result as with 20000.
                val cashFlowTotal = beginningCash + cashInCash - abs(cashierLog.totalCashOut ?: 0.0)
                val salesRincianCashTotal = cashierLog.totalCash ?: 0.0
                val salesRincianNonCashTotal = cashierLog.totalNonCash ?: 0.0
                val salesRincianWalletTotal = cashierLog.totalWallet ?: 0.0
                val paymentInSystem = cashierLog.totalAmountInSystem ?: 0.0
                val cashInCahier = cashierLog.cashInCashier ?: 0.0
                val nonCashInCashier = cashierLog.nonCashInCashier ?: 0.0
                val amountInCashier = cashInCahier + nonCashInCashier
                // The difference is the amount counted in the cashier minus the system amount, for
                // example 300000 cash + 180000 non-cash - 500000 = -20000.
                val difference = amountInCashier - paymentInSystem
                // itemPenjualan gives a 15-column label and a 16-column area for quantity and
                // amount; size 0 and align 0 print these rows in normal mode, left-aligned.
                printCustom(itemPenjualan("Kas Awal", "", Utils.rupiahFormat(cashierLog.beginningCash ?: 0.0)), 0, 0)
                printNewLine()
                printNewLine()
                // Labels over 15 characters would be cut to 13 plus "..", so long labels are split
                // by hand over two rows, with the second row carrying the rest of the label and an
                // empty quantity and amount.
                printCustom(itemPenjualan("Total Ua", "", "+ " + Utils.rupiahFormat(cashierLog.totalCashIn ?: 0.0)), 0, 0)
                printNewLine()
                printCustom(itemPenjualan("ng Masuk", "", ""), 0, 0)
                printNewLine()
                printNewLine()
                printCustom(itemPenjualan("Total Ua", "", "- " + Utils.rupiahFormat(abs(cashierLog.totalCashOut ?: 0.0))), 0, 0)
                printNewLine()
                printCustom(itemPenjualan("ng Keluar", "", ""), 0, 0)
                printNewLine()
                printNewLine()
                // Size 1 selects the mode that printCustom's comment calls bold text, used here
                // for the section total.
                printCustom(itemPenjualan("Total Kas(1)", "", Utils.rupiahFormat(cashFlowTotal)), 1, 0)
                printNewLine()
                printNewLine()
                printCustom("---------- PENJUALAN ----------", 0, 1)
                printNewLine()
                // Adds up totalExcludeTax over the payment rows, with the transaction count in the
                // middle column; a null list prints no rows and a total of zero.
                val listPayment = cashierLog.listPayment
                var total = 0.0
                listPayment?.let {
                    for (item in it) {
                        printCustom(itemPenjualan(item.paymentName, item.transaction.toString(), Utils.rupiahFormat(item.totalExcludeTax)), 0, 0)
                        printNewLine()
                        total += item.totalExcludeTax
                    }
                }
                printCustom(itemPenjualan("Total Penju", "", Utils.rupiahFormat(total)), 1, 0)
                printNewLine()
                printCustom(itemPenjualan("alan(2)", "", ""), 1, 0)
                printNewLine()
                printNewLine()
                printNewLine()
                printCustom("-------- PRODUK TERJUAL -------", 0, 1)
                printNewLine()
                // Products sold follow the same pattern and sum amount into grandTotalItem. The
                // total label comes from string resources, so its length, and whether it gets cut
                // at 15 characters, depends on the locale.
                val listItem = cashierLog.listItem
                var grandTotalItem = 0.0
                listItem?.let {
                    if (it.isNotEmpty()) {
                        for (item in it) {
                            printCustom(itemPenjualan(item.itemName ?: "", item.transaction.toString(), Utils.rupiahFormat(item.amount)), 0, 0)
                            printNewLine()
                            grandTotalItem += item.amount
                        }
                    }
                }

                printCustom(itemPenjualan(activity.getString(R.string.total_selling), "", Utils.rupiahFormat(grandTotalItem)), 1, 0)
                printNewLine()
                printNewLine()
                printCustom("--------- VOID/REFUND --------", 0, 1)
                printNewLine()
                // Void and refund rows show title, quantity and subtotal, and the subtotals are
                // summed into grandTotalRefund.
                val refundItems = cashierLog.refundItems
                var grandTotalRefund = 0.0
                refundItems?.let {
                    if (it.isNotEmpty()) {
                        for (item in it) {
                            printCustom(itemPenjualan(item.title, item.qty.toString(), Utils.rupiahFormat(item.subtotal)), 0, 0)
                            printNewLine()
                            grandTotalRefund += item.subtotal
                        }
                    }
                }
                printCustom(itemPenjualan("Total Void", "", Utils.rupiahFormat(grandTotalRefund)), 1, 0)
                printNewLine()
                printCustom(itemPenjualan("/Refund(3)", "", ""), 1, 0)
                printNewLine()
                printNewLine()
                printCustom("--------- PAJAK DISKON --------", 0, 1)
                printNewLine()
                // Tax and discount print as stored, defaulting to zero; they are not added into
                // any total here.
                printCustom(itemPenjualan("Pajak(4)", "", Utils.rupiahFormat(cashierLog.totalTax ?: 0.0)), 0, 0)
                printNewLine()
                printCustom(itemPenjualan("Diskon(5)", "", Utils.rupiahFormat(cashierLog.totalDiscount ?: 0.0)), 0, 0)
                printNewLine()
                printNewLine()
                printCustom("----- Penerimaan di Kasir -----", 0, 1)
                printNewLine()
                // toInt() drops the fractional part before the value reaches rupiahFormat, unlike
                // the sections above, which pass Doubles.
                printCustom(itemPenjualan("Tunai", "", Utils.rupiahFormat(cashInCahier.toInt())), 0, 0)
                printNewLine()
                printCustom(itemPenjualan("Non Tunai", "", Utils.rupiahFormat(nonCashInCashier.toInt())), 0, 0)
                printNewLine()
                printCustom(itemPenjualan("Total Penerimaa", "", Utils.rupiahFormat(amountInCashier.toInt())), 0, 0)
                printNewLine()
                printCustom(itemPenjualan("an(6)", "", ""), 0, 0)
                printNewLine()
                printNewLine()
                printCustom("---------- RANGKUMAN ----------", 0, 1)
                printNewLine()
                // The (1+2-3+4-5) row below is only a printed caption; the value shown comes from
                // totalAmountInSystem and is not computed from the numbered lines here.
                printCustom(itemPenjualan("Penerimaan di S", "", Utils.rupiahFormat(paymentInSystem.toInt())), 1, 0)
                printNewLine()
                printCustom(itemPenjualan("istem(7)", "", ""), 1, 0)
                printNewLine()
                printCustom(itemPenjualan("(1+2-3+4-5)", "", ""), 0, 0)
                printNewLine()
                printNewLine()
                // The sign is written by hand: a negative difference prints "-" before its
                // formatted absolute value, a positive one gets "+", and zero gets neither. For
                // example, -20000 prints as "-" followed by the formatted 20000.
                if (difference < 0) {
                    printCustom(itemPenjualan("Selisih Total", "", "-" + Utils.rupiahFormat(abs(difference.toInt()))), 1, 0)
                } else if (difference > 0) {
                    printCustom(itemPenjualan("Selisih Total", "", "+" + Utils.rupiahFormat(difference.toInt())), 1, 0)
                } else {
                    printCustom(itemPenjualan("Selisih Total", "", Utils.rupiahFormat(difference.toInt())), 1, 0)
                }
                printNewLine()
                printCustom(itemPenjualan("(6-7)", "", ""), 0, 0)
                printNewLine()
                printNewLine()
                printNewLine()
                printNewLine()
                // Sends any buffered bytes; this is reached only if nothing above threw.
                opstream!!.flush()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds one row from a label that is cut to 13 characters plus ".." when over 15 and then
     * padded to 15. It appends quantity and amount, padded together to 16 with the spaces between
     * them, so the amount ends at column 31. For example, "Kas Awal" (8) gets 7 spaces, and an
     * empty quantity with a 10-character amount gets 6 spaces, making 15 + 16 = 31. When quantity
     * plus amount exceed 16, no spaces are added and the row runs longer.
     */
    private fun itemPenjualan(paymentMethod: String, qty: String, total: String): String {
        var itemMethod = paymentMethod
        if (itemMethod.length > 15) {
            itemMethod = itemMethod.substring(0, 13)
            itemMethod = "$itemMethod.."
        }

        val maxLengthTotal = 16

        val length = maxLengthTotal - (total.length + qty.length)
        var space = ""
        for (i in 0 until length) {
            space += " "
        }
        var result = qty + space + total

        val maxLengthName = 15

        var nameSpace = ""
        val nameLength = maxLengthName - itemMethod.length
        for (i in 0 until nameLength) {
            nameSpace += " "
        }
        result = itemMethod + nameSpace + result

        // Logs every built row and its length through Timber at error level.
        Timber.e("results:$result : ${result.length}")

        return result
    }

    /**
     * Prints a kitchen ticket for order: source label, invoice id and print time, then each
     * sub-order under a numbered banner with its items that are not cancelled, their quantities
     * and notes. When order is null, only the mode bytes and the flush are sent.
     */
    fun printKitchen() {
        try {
            opstream = btsocket?.outputStream
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (opstream != null) {
            try {
                val format = byteArrayOf(27, 33, 0x00)
                val date = Calendar.getInstance().time
                // The time stamp is taken when printing, not from the order.
                val orderAt = SimpleDateFormat("dd/MMM/yyyy HH:mm", Locale.US).format(date)
                val cashierName = UserFunction.getInstance().loginAccountName
                val filter = UserFunction.getInstance().loginStoreSession?.customBill
                opstream!!.write(format)
                if (order != null) {
                    printNewLine()
                    printText("--------------------------------")
                    printNewLine()
                    printCustom(itemWithPrice("Pesanan Dari", order.qrPoint?.label ?: ""), 0, 1)
                    printNewLine()
                    printCustom(itemWithPrice("Invoice No.", "${order.invoice?.id}"), 0, 1)
                    printNewLine()
                    printCustom(itemWithPrice("Tanggal/jam.", orderAt), 0, 1)
                    printNewLine()
                    printText("--------------------------------")
                    printNewLine()
                    printText("--------------------------------")
                    printNewLine()
                    printNewLine()
                    var ordersNumber = 1
                    order.subOrder?.let {
                        for (item in it) {
                            // The banner is centred with "=" on both sides within 31 columns. "
                            // PESANAN 1 " is 11 characters, leaving 20, so 10 "=" go on each side
                            // for 31 characters. With a two-digit number, 19 remain, floor gives
                            // 9, and the line is 30 characters long.
                            var text = " PESANAN $ordersNumber "
                            val length = 31 - text.length
                            if (length > 0) {
                                val half = floor(length / 2.0).toFloat()
                                if (half >= 1) {
                                    var space = ""
                                    for (i in 0 until half.toInt()) {
                                        space += "="
                                    }
                                    text = space + text + space
                                }
                            }
                            // printText sends no mode of its own, so the banner uses whatever size
                            // and alignment the previous printCustom call left.
                            printText(text)
                            printNewLine()
                            printNewLine()
                            ordersNumber++
                            item.items?.let { items ->
                                for (orderItem in items) {
                                    // Items whose state matches the cancelled state are left off;
                                    // items with a null state are printed.
                                    if (orderItem.itemState == null || orderItem.itemState != OrderItem.State.STATE_CANCELLED.state) {
                                        var title = orderItem.title ?: ""
                                        // The subtitle is appended only when it differs from the
                                        // title, so identical title and subtitle do not print
                                        // twice.
                                        if (!orderItem.title.equals(orderItem.subtitle)) {
                                            title = orderItem.title + " " + orderItem.subtitle
                                        }
                                        // Size 1 row from itemKitchen, with the name on the left
                                        // and the approved quantity on the right.
                                        printCustom(itemKitchen(title, "${orderItem.approvedQuantity}"), 1, 0)
                                        printNewLine()
                                        val notes = orderItem.notes
                                        // The notes row appears only when notes are non-empty; a
                                        // blank line follows every printed item either way.
                                        if (!notes.isNullOrEmpty()) {
                                            printCustom("Catatan: ($notes)", 0, 0)
                                            printNewLine()
                                        }
                                        printNewLine()
                                    }
                                }
                            }
                        }
                    }
                    printText("--------------------------------")
                    printNewLine()
                    printNewLine()
                    printNewLine()
                    printNewLine()
                }
                opstream!!.flush()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Prints the customer bill for order: a store header from customBill, order or bill number,
     * date, cashier, payment method and customer. Then come the item lines, tax and total rows, a
     * paid or unpaid stamp, and an optional footer with a note and social links. Without an order,
     * only the header, footer and feed lines print.
     */
    fun printOut() {
        try {
            opstream = btsocket?.outputStream
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (opstream != null) {
            try {
                val format = byteArrayOf(27, 33, 0x00)
                val date = Calendar.getInstance().time
                val orderAt = SimpleDateFormat("dd/MMM/yyyy HH:mm", Locale.US).format(date)
                val cashierName = UserFunction.getInstance().loginAccountName ?: ""
                val filter = UserFunction.getInstance().loginStoreSession?.customBill

                opstream!!.write(format)
                if (filter != null) {
                    if (filter.showLogo) {
                        printPhoto(UserFunction.getInstance().fileStoreLogoPath ?: "")
                    }

                    if (filter.showStoreName) {
                        printCustom(UserFunction.getInstance().loginStoreName ?: "", 1, 1)
                    }
                    printNewLine()

                    if (filter.showAddress) {
                        printCustom(filter.address ?: "", 0, 1)
                    }
                    printNewLine()

                    if (filter.showCity) {
                        printCustom(filter.city ?: "", 0, 1)
                    }
                    printNewLine()

                    if (filter.showProvince) {
                        printCustom(filter.province + " ", 0, 1)
                    }

                    if (filter.showZipCode) {
                        printCustom(filter.zip ?: "", 0, 1)
                    }
                    printNewLine()

                    if (filter.showPhone) {
                        printCustom(filter.phone ?: "", 0, 1)
                    }

                    printNewLine()
                } else {
                    printPhoto(UserFunction.getInstance().fileStoreLogoPath ?: "")
                    printCustom(UserFunction.getInstance().loginStoreName ?: "", 1, 1)
                    printNewLine()
                    printCustom(UserFunction.getInstance().loginOutletAddress ?: "", 0, 1)
                    printNewLine()
                }

                // The source label prints centred in size 1 even when order is null, as an empty
                // line in that case.
                printCustom("${order?.qrPoint?.label ?: ""}", 1, 1)
                printNewLine()
                printNewLine()
                if (order != null) {
                    // Orders not in the paid state are headed "Order number", and paid ones "Bill
                    // number".
                    if (order.stateId != Order.State.STATE_PAID.state) {
                        printCustom("Order number: ${order.invoice?.id}", 0, 0)
                    } else {
                        printCustom("Bill number: ${order.invoice?.id}", 0, 0)
                    }
                    printNewLine()
                    printCustom("Date: " + orderAt, 0, 0)
                    printNewLine()
                    printCustom("Cashier: " + cashierName, 0, 0)
                    printNewLine()
                    // The payment line appears only for paid orders that carry a payment;
                    // underscores in the method are turned into spaces before
                    // Order.replacePaymentOption maps the text.
                    if (order.stateId != null && order.stateId == Order.State.STATE_PAID.state) {
                        order.payment?.let {
                            val paymentMethod = it.paymentMethod?.replace("_", " ") ?: ""
                            printCustom("Payment: " + Order.replacePaymentOption(paymentMethod), 0, 0)
                            printNewLine()
                        }
                    }
                    // A linked customer's name wins; otherwise orderName is used, and "Guest" is
                    // used when both are missing.
                    val customerName = order.orderName ?: "Guest"
                    order.customer?.let {
                        printCustom("Customer: " + it.name, 0, 0)
                    } ?: run {
                        printCustom("Customer: $customerName", 0, 0)
                    }
                    printNewLine()
                    printText("================================")
                    printNewLine()
                    // When detailPromo is non-empty, it is parsed as a JSON list of TmpTransaction
                    // and replaces the sub-order items as the source of bill lines; malformed JSON
                    // throws and ends the bill at this point.
                    if (!order.detailPromo.isNullOrEmpty()) {
                        val transactions = Gson().fromJson<MutableList<TmpTransaction>>(order.detailPromo,
                                object : TypeToken<MutableList<TmpTransaction?>?>() {}.type)
                        transactions.forEach {
                            var title = it.title ?: ""
                            if (!it.title.equals(it.subtitle)) {
                                title = it.title + " " + it.subtitle
                            }
                            // Variant items take two rows, the title and then "qty x price" with
                            // the subtotal right-aligned; other items take one row with the title
                            // and subtotal.
                            if (it.productVariantId != null) {
                                printCustom(title, 0, 0)
                                printNewLine()
                                printText(leftRightAlign(it.qty.toString(), it.sellingPrice?.toString()?.rupiahThousandFormat() ?: "", it.subtotalAfterDiscount?.toString()?.rupiahThousandFormat() ?: ""))
                            } else {
                                printText(itemWithPrice(title, it.subtotalAfterDiscount?.toString()?.rupiahThousandFormat() ?: ""))
                            }
                            printNewLine()
                            printNewLine()
                        }
                    } else {
                        order.subOrder?.let {
                            for (item in it) {
                                item.items?.let { items ->
                                    for (orderItem in items) {
                                        // Items in the cancelled state are left off the bill, as
                                        // on the kitchen ticket.
                                        if (orderItem.itemState == null || orderItem.itemState != OrderItem.State.STATE_CANCELLED.state) {
                                            var title = orderItem.title ?: ""
                                            if (!orderItem.title.equals(orderItem.subtitle)) {
                                                title = orderItem.title + " " + orderItem.subtitle
                                            }
                                            if (orderItem.productVariantId != null) {
                                                printCustom(title, 0, 0)
                                                printNewLine()
                                                // approvedQuantity!! throws when the quantity is
                                                // null, which ends the bill in the catch below.
                                                printText(leftRightAlign(orderItem.approvedQuantity!!.toString(), orderItem.sellingPrice?.toString()?.rupiahThousandFormat() ?: "", orderItem.subtotalAfterDiscount?.toString()?.rupiahThousandFormat() ?: ""))
                                            } else {
                                                // This branch adds one more newline after a
                                                // single-row item than the detailPromo branch does.
                                                printText(itemWithPrice(title, orderItem.subtotalAfterDiscount?.toString()?.rupiahThousandFormat() ?: ""))
                                                printNewLine()
                                            }
                                            printNewLine()
                                            printNewLine()
                                        }
                                    }
                                }
                            }
                        }
                    }

                    printText("================================")
                    printNewLine()
                    // Sub Total is shown only when there is tax or a discount, as total minus
                    // totalDiscount; for example, 100000 - 10000 = 90000.
                    if (order.taxValue > 0 || (order.totalDiscount ?: 0) > 0) {
                        var total = (order.total ?: 0)
                        if (order.totalDiscount != null) {
                            total -= order.totalDiscount!!
                        }
                        // Size 1 and align 2 print the row right-aligned; totalItem pads it to 20
                        // characters so that the labels line up.
                        printCustom(totalItem(" Sub Total ", total.toString().rupiahThousandFormat()), 1, 2)
                        printNewLine()
                    }
                    // Prints one row per tax entry, with a label built from the resource string,
                    // the tax name and its percentage.
                    order.tax?.let {
                        for (pajak in it) {
                            printCustom(totalItem(" ${activity.getString(R.string.tax_variant_label, pajak.taxName, "${pajak.taxValue}%")} ", "${pajak.taxAmount}".rupiahThousandFormat()), 1, 2)
                            printNewLine()
                        }
                    }
                    printCustom(totalItem(" Total ", "${order.grandTotal}".rupiahThousandFormat()), 1, 2)
                    printNewLine()
                    // Paying and Change use size 0 but keep the right alignment and the
                    // 20-character width.
                    printCustom(totalItem(" Paying ", "${order.totalPayment}".rupiahThousandFormat()), 0, 2)
                    printNewLine()
                    printCustom(totalItem(" Change ", "${order.paymentChange}".rupiahThousandFormat()), 0, 2)
                    printNewLine()
                    printNewLine()
                    printNewLine()
                    // The stamp follows the same paid-state test as the number heading above.
                    if (order.stateId != Order.State.STATE_PAID.state) {
                        printCustom("** UNPAID **", 0, 1)
                    } else {
                        printCustom("** PAID **", 0, 1)
                    }
                }
                printNewLine()

                // Each footer part prints only when its show flag is set; the newlines between
                // them print regardless.
                if (filter != null) {
                    if (filter.showCatatan) {
                        printCustom(filter.catatan ?: "", 0, 1)
                    }
                    printNewLine()

                    printNewLine()
                    if (filter.showWeb) {
                        // The web, ig, twitter and fb values are concatenated directly, so a null
                        // value prints as the text null.
                        printCustom("web  " + filter.web, 0, 0)
                    }
                    printNewLine()
                    if (filter.showIg) {
                        printCustom("ig   " + filter.ig, 0, 0)
                    }
                    printNewLine()
                    if (filter.showTwitter) {
                        printCustom("tw   " + filter.twitter, 0, 0)
                    }
                    printNewLine()
                    if (filter.showFb) {
                        printCustom("fb   " + filter.fb, 0, 0)
                    }
                }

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
     * Joins label and price with spaces to 20 characters. For example, " Total " (7) and a
     * 9-character price get 4 spaces. When the two together reach 20 or more, they are joined with
     * no space.
     */
    private fun totalItem(label: String, price: String): String {
        val maxLength = 5 + 15
        var result = "$label$price"
        if (maxLength - (label.length + price.length) > 0) {
            val length = maxLength - (label.length + price.length)
            var space = ""
            for (i in 0 until length) {
                space += " "
            }
            result = label + space + price
        }
        return result
    }

    /**
     * Puts "  qty x price" on the left and the amount on the right within 31 columns. When the two
     * do not fit, they are joined by one space if the amount is shorter than 31 characters,
     * otherwise the amount stands alone.
     */
    private fun leftRightAlign(qty: String, selllingPrice: String, price: String): String {
        val maxLength = 31
        val leftPart = "  $qty x $selllingPrice"
        var result = price
        // With quantity "2" and a 6-character price, leftPart is 12 characters, so a 6-character
        // amount gets 31 - 18 = 13 spaces.
        if (maxLength - (leftPart.length + price.length) > 0) {
            val length = maxLength - (leftPart.length + price.length)
            var space = ""
            for (i in 0 until length) {
                space += " "
            }
            result = leftPart + space + price
        } else {
            if (maxLength - price.length > 0) {
                if (maxLength - price.length - leftPart.length > 0) {
                    val length = maxLength - price.length - leftPart.length
                    var space = ""
                    for (i in 0 until length) {
                        space += " "
                    }
                    result = leftPart + space + price
                } else {
                    result = "$leftPart $price"
                }
            }
        }
        return result
    }

    /**
     * Label and value in 31 columns, with labels over 15 characters cut to 13 plus "..". For
     * example, "Kasir" (5) with a 6-character name gets 20 spaces. When the two do not fit, the
     * two are joined by one space if the value is shorter than 31 characters, otherwise the value
     * stands alone.
     */
    private fun itemWithPrice(itemLabel: String, subtotalAfterDiscount: String): String {
        var itemName = itemLabel
        val maxLength = 15 + 16
        var result = subtotalAfterDiscount
        if (itemName.length > 15) {
            itemName = itemName.substring(0, 13)
            itemName = "$itemName.."
        }
        if (maxLength - (itemName.length + subtotalAfterDiscount.length) > 0) {
            val length = maxLength - (itemName.length + subtotalAfterDiscount.length)
            var space = ""
            for (i in 0 until length) {
                space += " "
            }
            result = itemName + space + subtotalAfterDiscount
        } else {
            if (maxLength - subtotalAfterDiscount.length > 0) {
                if (maxLength - subtotalAfterDiscount.length - itemName.length > 0) {
                    val length = maxLength - subtotalAfterDiscount.length - itemName.length
                    var space = ""
                    for (i in 0 until length) {
                        space += " "
                    }
                    result = itemName + space + subtotalAfterDiscount
                } else {
                    result = "$itemName $subtotalAfterDiscount"
                }
            }
        }
        return result
    }

    /**
     * Item name and quantity in 31 columns. Names over 24 characters keep 24 plus "..", so 26
     * characters; with qty "2" that leaves 4 spaces. When they do not fit, the same one-space or
     * quantity-only rule as itemWithPrice applies.
     */
    private fun itemKitchen(itemLabel: String, qty: String): String {
        var itemName = itemLabel
        val maxLength = 24 + 7
        var result = qty
        if (itemName.length > 24) {
            itemName = itemName.substring(0, 24)
            itemName = "$itemName.."
        }
        // For example, a 10-character name with quantity "3" gets 31 - 11 = 20 spaces.
        if (maxLength - (itemName.length + qty.length) > 0) {
            val length = maxLength - (itemName.length + qty.length)
            var space = ""
            for (i in 0 until length) {
                space += " "
            }
            result = itemName + space + qty
        } else {
            if (maxLength - qty.length > 0) {
                if (maxLength - qty.length - itemName.length > 0) {
                    val length = maxLength - qty.length - itemName.length
                    var space = ""
                    for (i in 0 until length) {
                        space += " "
                    }
                    result = itemName + space + qty
                } else {
                    result = "$itemName $qty"
                }
            }
        }
        return result
    }

    // print custom
    private fun printCustom(msg: String, size: Int, align: Int) {
        //Print config "mode"
        val cc = byteArrayOf(0x1B, 0x21, 0x00) // 0 - normal size text
        val bb = byteArrayOf(0x1B, 0x21, 0x08) // 1 - bold text
        val bb2 = byteArrayOf(0x1B, 0x21, 0x20) // 2 - large text
        val bb3 = byteArrayOf(0x1B, 0x21, 0x10) // 3 - tall text
        // opstream!! throws a NullPointerException, which this catch does not handle, so it
        // reaches the calling method's catch.
        try {
            // A size outside 0..3 writes no mode bytes, so the mode from the previous call stays
            // in force; the same holds for an align value outside 0..2.
            when (size) {
                0 -> opstream!!.write(cc)
                1 -> opstream!!.write(bb)
                2 -> opstream!!.write(bb2)
                3 -> opstream!!.write(bb3)
            }
            when (align) {
                0 ->  //left align
                    opstream!!.write(PrinterCommands.ESC_ALIGN_LEFT)
                1 ->  //center align
                    opstream!!.write(PrinterCommands.ESC_ALIGN_CENTER)
                2 ->  //right align
                    opstream!!.write(PrinterCommands.ESC_ALIGN_RIGHT)
            }
            // The text goes out as UTF-8 bytes with no line ending, so callers follow it with
            // printNewLine. Mode and alignment persist for later printText(String) calls, which
            // send none of their own.
            opstream!!.write(msg.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // print new line
    private fun printNewLine() {
        try {
            // FEED_LINE from PrinterCommands serves as the line ending after every row; like
            // printCustom, this catches only IOException.
            opstream!!.write(PrinterCommands.FEED_LINE)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Scales bm to exactly newWidth by newHeight using separate factors, so the aspect ratio holds
     * only if the caller computed a matching height. For example, 480x240 to 240x120 gives factors
     * of 0.5 and 0.5.
     */
    private fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix = Matrix()
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight)

        // "RECREATE" THE NEW BITMAP
        val resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false)
        // The source is recycled whenever a new bitmap was made, so callers must not use bm
        // afterwards.
        if (resizedBitmap !== bm) bm.recycle()
        return resizedBitmap
    }

    // print photo
    private fun printPhoto(imagePath: String) {
        Timber.e("PATH LOGO:$imagePath")
        try {
            // decodeFile returns null for a missing or unreadable file, such as the empty path
            // used when no logo path is stored. bmp.width then throws, and the catch skips only
            // the logo, so the rest of the receipt still prints.
            val file = File(imagePath)
            val bmp = BitmapFactory.decodeFile(file.path)
            val widthScale = 240 //edit it for logo size
            val width = bmp.width
            val height = bmp.height
            // The height keeps the aspect ratio using integer math: a 480x200 logo becomes
            // 240x100.
            val heightScale = widthScale * height / width
            val resized = getResizedBitmap(bmp, widthScale, heightScale)
            val command = Printer.decodeBitmap(resized)
            // Centre alignment stays in force after the logo until a later printCustom call sets
            // another.
            opstream!!.write(PrinterCommands.ESC_ALIGN_CENTER)
            printLogo(command)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shrinks the bitmap to 30x30, which recycles the passed bitmap, and writes it left-aligned
     * with no trailing newline.
     */
    private fun printPhoto(bitmap: Bitmap) {
        try {
            val resized = getResizedBitmap(bitmap, 30, 30)
            val command = Printer.decodeBitmap(resized)
            opstream!!.write(PrinterCommands.ESC_ALIGN_LEFT)
            opstream!!.write(command)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun printPhoto(bitmap: Bitmap, text: String) {
        try {
            val resized = getResizedBitmap(bitmap, 30, 30)
            val command = Printer.decodeBitmap(resized)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = 15f
                color = activity.resources.getColor(R.color.blue_text)
                textAlign = Paint.Align.LEFT
            }
            val baseline = -paint.ascent() // ascent() is negative
            val image = Bitmap.createBitmap(
                    (paint.measureText("$text" + "0.5")).toInt(),
                    (baseline + paint.descent() + 0.5f).toInt(),
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(image)
            canvas.drawText(text, 0f, baseline, paint)

            val instagram = drawTextToBitmap(activity, R.drawable.instagram, 70, "sampleshopoffici", "sampleshopo")
            val commandInstagram = Printer.decodeBitmap(instagram)
            opstream!!.write(commandInstagram)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun drawTextToBitmap(mContext: Context, gResId: Int,
                                 textSize: Int, text1: String, text2: String): Bitmap {
        var textSize = textSize
        val resources = mContext.resources
        // The text size is treated as dp and converted with the display density: 70 at density 2.0
        // becomes 140 pixels.
        val scale = resources.displayMetrics.density
        var bitmap = BitmapFactory.decodeResource(resources, gResId)
        val bitmapConfig = bitmap.config
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one, with a default config if none
        bitmap = bitmap.copy(bitmapConfig ?: Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)
        // new antialised Paint
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // text color - #5D6543
        paint.color = Color.rgb(93, 101, 67)
        // text size in pixels
        textSize = (textSize * scale).roundToInt()
        paint.textSize = textSize.toFloat()
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE)

        // draw text to the Canvas center
        val bounds = Rect()
        // Each line is centred horizontally using its measured bounds and then moved by fixed
        // offsets; the second getTextBounds call reuses the same Rect.
        paint.getTextBounds(text1, 0, text1.length, bounds)
        var x = (bitmap.width - bounds.width()) / 2.toFloat() - 470f
        var y = (bitmap.height + bounds.height()) / 2.toFloat()
        canvas.drawText(text1, x, y - 140, paint)
        paint.getTextBounds(text2, 0, text2.length, bounds)
        x = (bitmap.width - bounds.width()) / 2.toFloat() - 470f
        y = (bitmap.height + bounds.height()) / 2.toFloat()
        canvas.drawText(text2, x, y + 235, paint)
        return bitmap
    }

    // print byte[]
    private fun printText(msg: ByteArray) {
        // Writes raw bytes followed by a line feed, in the same way as printLogo.
        try {
            opstream!!.write(msg)
            printNewLine()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun printLogo(msg: ByteArray) {
        try {
            opstream!!.write(msg)
            printNewLine()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // print text
    private fun printText(msg: String) {
        try { // Print normal text
            // Writes the text with no mode, alignment or newline, so it inherits the last
            // printCustom settings.
            opstream!!.write(msg.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    /**
     * Prints ten centred size 1 check lines and a final pairing line, then feeds the paper and
     * flushes. Unlike the other public methods, it sends no initial mode bytes and relies on the
     * size 1 bytes that printCustom writes for each line.
     */
    fun testPrint() {

        try {
            opstream = btsocket?.outputStream
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (opstream != null) {
            try {
                printCustom("== PRINTER OK ==", 1, 1)
                printNewLine()
                printCustom("== PRINTER OK ==", 1, 1)
                printNewLine()
                printCustom("== PRINTER OK ==", 1, 1)
                printNewLine()
                printCustom("== PRINTER OK ==", 1, 1)
                printNewLine()
                printCustom("== PRINTER OK ==", 1, 1)
                printNewLine()
                printCustom("== PRINTER OK ==", 1, 1)
                printNewLine()
                printCustom("== PRINTER OK ==", 1, 1)
                printNewLine()
                printCustom("== PRINTER OK ==", 1, 1)
                printNewLine()
                printCustom("== PRINTER OK ==", 1, 1)
                printNewLine()
                printCustom("== PRINTER OK ==", 1, 1)
                printNewLine()
                printCustom("== PAIRING COMPLETED ==", 1, 1)
                printNewLine()
                printNewLine()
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
}
