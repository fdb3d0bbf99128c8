/*
 * Wraps the local printer DAO. Writes and deletes pass straight through, lookups by store id
 * return the DAO's LiveData, and insertNew adds a printer only when no row already has the same
 * store id and address.
 */
package velrolia.tech.pasarind.repository

import android.app.Application

import androidx.lifecycle.LiveData

import velrolia.tech.pasarind.database.AppDatabase
import velrolia.tech.pasarind.database.model.Printer

class PrinterRepository(application: Application) {
    private val printerDao = AppDatabase.getInstance(application)!!.printerDao()

    fun update(printer: Printer) {
        printerDao.update(printer)
    }

    /**
     * Deletes using both address and storeId together, so an address saved under another store is
     * kept.
     */
    fun deletePrinterStore(address: String,storeId: Long) {
        printerDao.deletePrinterStore(address,storeId)
    }

    fun insert(printer: Printer): Long {
        return printerDao.insert(printer)
    }

    fun findByStoreId(storeId: Long): LiveData<List<Printer>>? {
        return printerDao.findByStoreId(storeId)
    }

    /**
     * Each of these three lookups returns the DAO's LiveData for one storeId, and the actual
     * filtering is done in the DAO query.
     */
    fun otomaticWhenPayment(storeId: Long): LiveData<List<Printer>>? {
        return printerDao.otomaticWhenPayment(storeId)
    }
    fun automaticWhenSaved(storeId: Long): LiveData<List<Printer>>? {
        return printerDao.automaticWhenSaved(storeId)
    }
    fun findPrinterStruk(storeId: Long): LiveData<List<Printer>>? {
        return printerDao.findPrinterStruk(storeId)
    }

    /**
     * Checks the count of rows with this store id and address first: 0 inserts the printer, while
     * 1 or more skips the insert, so repeated calls do not add duplicates.
     */
    fun insertNew(printer: Printer) {
        val countPrinterByAddress= printerDao.findByStoreIdAndAddress(printer.storeId,printer.address)
        if (countPrinterByAddress == 0) {
            printerDao.insert(printer)
        }
    }

    fun detail(storeId: Long, address: String): LiveData<Printer>? {
        return printerDao.detail(storeId,address)
    }
}
