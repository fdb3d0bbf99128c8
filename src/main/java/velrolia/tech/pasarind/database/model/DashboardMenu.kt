/*
 * Holds one dashboard menu entry (id, name, description and an iconDrawable Int) as a Parcelable.
 * The nested Menu enum gives each menu kind a fixed menuId from 1 to 9.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class DashboardMenu(
    val menuId: Int,
    val menuName: String,
    val menuDescription: String,
    val iconDrawable: Int
): Parcelable{
    enum class Menu(val menuId: Int){
        PRODUCT(1),
        CATEGORY_PRODUCT(2),
        TABLE(3),
        OUTLET(4),
        EMPLOYEE(5),
        CUSTOMER(6),
        BILL(7),
        QR_CUST(8),
        BARCODE_STATIC(9)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(menuId)
        dest.writeString(menuName)
        dest.writeString(menuDescription)
        dest.writeInt(iconDrawable)
    }

    /**
     * menuName and menuDescription are non-null, so the !! throws if the parcel is null or holds a
     * null string there; the Int fields fall back to 0.
     */
    private constructor(parcel: Parcel?): this(
        menuId              = parcel?.readInt() ?: 0,
        menuName            = parcel?.readString()!!,
        menuDescription     = parcel?.readString()!!,
        iconDrawable        = parcel?.readInt() ?: 0
    )

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<DashboardMenu> = object : Parcelable.Creator<DashboardMenu> {
            override fun createFromParcel(source: Parcel): DashboardMenu = DashboardMenu(source)
            override fun newArray(size: Int): Array<DashboardMenu?> = arrayOfNulls(size)
        }
    }
}
