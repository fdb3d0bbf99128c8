/*
 * Holds one shipment's recipient, courier, fee, status and tracking data, and lets Android pass it
 * between components as a Parcel. writeToParcel writes the fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order, so adding or reordering a field
 * means changing both sides together. Each nullable Int, the waypoint list and the detail object
 * is preceded by a 0 or 1 presence flag. Nested Tracking and DetailShipping objects are written
 * inline by their own writeToParcel and read back through their CREATORs.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class Shipping (
	var id: Int? = null,
	var name: String = "",
	var phone: String = "",
	var address: String = "",
	var lat: String? = null,
	var lng: String? = null,
	var courierId: Int? = null,
	var code: String? = null,
	var fee: Int? = null,
	var status: Int? = null,
	var trackingUrl: String? = null,
	var trackingWaypoint: MutableList<Tracking>? = null,
	var detail: DetailShipping? = null
): Parcelable{

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Shipping> = object : Parcelable.Creator<Shipping> {
			override fun createFromParcel(`in`: Parcel): Shipping {
				// name, phone and address are read with !!, so a parcel holding null in those
				// slots throws NullPointerException.
				return Shipping(
						if (`in`.readInt() == 0) null else `in`.readInt(),
						`in`.readString()!!,
						`in`.readString()!!,
						`in`.readString()!!,
						`in`.readString(),
						`in`.readString(),
						if (`in`.readInt() == 0) null else `in`.readInt(),
						`in`.readString(),
						if (`in`.readInt() == 0) null else `in`.readInt(),
						if (`in`.readInt() == 0) null else `in`.readInt(),
						`in`.readString(),
						if (`in`.readInt() == 0) null else run {
							// The list is laid out as flag, count, then each Tracking; two
							// waypoints are written as 1, 2, then both entries.
							val size = `in`.readInt()
							val list = arrayListOf<Tracking>()
							for (i in 0 until size) {
								list.add(Tracking.CREATOR.createFromParcel(`in`))
							}
							list
						},
						if (`in`.readInt() == 0) null else DetailShipping.CREATOR.createFromParcel(`in`)
				)
			}

			override public fun newArray(size: Int): Array<Shipping?> {
				return arrayOfNulls<Shipping?>(size)
			}
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		if (id == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(id!!)
		}
		parcel.writeString(name)
		parcel.writeString(phone)
		parcel.writeString(address)
		parcel.writeString(lat)
		parcel.writeString(lng)
		if (courierId == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(courierId!!)
		}
		parcel.writeString(code)
		if (fee == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(fee!!)
		}
		if (status == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(status!!)
		}
		parcel.writeString(trackingUrl)

		if (trackingWaypoint == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(trackingWaypoint!!.size)
			for (tracking in trackingWaypoint!!) {
				tracking.writeToParcel(parcel, flags)
			}
		}

		if (detail == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			detail!!.writeToParcel(parcel, flags)
		}
	}
}
