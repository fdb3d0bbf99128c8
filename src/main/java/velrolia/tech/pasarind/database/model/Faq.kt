/*
 * FAQ entry, a question with an optional list of answers, that can be passed through a Parcel. The
 * answers are written and rebuilt one by one through Answer's own parcel methods, nested inside
 * the Faq's data.
 */
package velrolia.tech.pasarind.database.model

import android.os.Parcel
import android.os.Parcelable

data class Faq(
        val id : String? = null,
        val question: String? = null,
        val answer: List<Answer>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(question)
        // Presence flag, then the answer count and each answer
        if (answer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(answer.size)
            for (i in answer) {
                i.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Faq> = object : Parcelable.Creator<Faq> {

            // The count read after the flag sets how many Answer objects are pulled from the same
            // parcel; two answers arrive as 1, 2, then both answers, while an empty list arrives
            // as 1, 0 and comes back empty rather than null.
            override fun createFromParcel(source: Parcel): Faq? {
                return Faq(
                        source.readString(),
                        source.readString(),
                        if (source.readInt() == 0) null else ArrayList<Answer>().apply {
                            val l = source.readInt()
                            for (i in 0 until l) {
                                val a = Answer.CREATOR.createFromParcel(source)
                                add(a)
                            }
                        }
                )
            }

            override fun newArray(size: Int): Array<Faq?> {
                return arrayOfNulls(size)
            }

        }
    }
}
