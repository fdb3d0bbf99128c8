/*
 * Forwards printer storage operations and queries, keyed by store id and device address, to a
 * single PrinterRepository. The query methods assert their repository results are non-null.
 */
package velrolia.tech.pasarind.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import velrolia.tech.pasarind.database.model.Printer
import velrolia.tech.pasarind.repository.PrinterRepository

class PrinterViewModel(application: Application): AndroidViewModel(application) {
    private val printerRepository = PrinterRepository(application)

    fun deletePrinterStore(address: String, storeId: Long) = printerRepository.deletePrinterStore(address, storeId)

    fun update(printer: Printer) = printerRepository.update(printer)

    /**
     * Returns the Long produced by the repository's insert, unchanged.
     */
    fun insert(printer: Printer): Long = printerRepository.insert(printer)

    /**
     * The !! throws NullPointerException here if the repository returns null, rather than giving
     * observers a null LiveData. The same applies to the other query methods below.
     */
    fun findByStoreId(storeId: Long): LiveData<List<Printer>> = printerRepository.findByStoreId(storeId)!!

    fun otomaticWhenPayment(storeId: Long): LiveData<List<Printer>> = printerRepository.otomaticWhenPayment(storeId)!!

    fun automaticWhenSaved(storeId: Long): LiveData<List<Printer>> = printerRepository.automaticWhenSaved(storeId)!!

    fun findPrinterStruk(storeId: Long): LiveData<List<Printer>> = printerRepository.findPrinterStruk(storeId)!!

    /**
     * Kept separate from insert: this returns whatever the repository's insertNew returns, not the
     * Long that insert gives.
     */
    fun insertNew(printer: Printer) = printerRepository.insertNew(printer)

    fun detail(storeId: Long, address: String): LiveData<Printer> = printerRepository.detail(storeId, address)!!
}
