/*
 * Carries a status code, a message and a printer between Android components as a Parcel,
 * defaulting to code -1 with a fixed message.
 */
package velrolia.tech.pasarind.api.payload.response

import android.os.Parcel
import android.os.Parcelable
import velrolia.tech.pasarind.database.model.Printer

data class PrinterResponse(
    var code : Int = -1,
    var message : String = "Tidak dapat terkoneksi dengan printer",
    var printer: Printer
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write order (code, message, then printer fields) must match the read order in
        // createFromParcel, or fields shift.
        parcel.writeInt(code)
        parcel.writeString(message)
        // The printer is written inline, without its class name
        printer.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrinterResponse> {
        override fun createFromParcel(parcel: Parcel): PrinterResponse {
            // Reads in write order; Printer.CREATOR continues from the parcel position left after
            // the message.
            return PrinterResponse(
                parcel.readInt(),
                parcel.readString() as String,
                Printer.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<PrinterResponse?> {
            return arrayOfNulls(size)
        }
    }

}
