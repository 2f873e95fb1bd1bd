/*
 * Packs an IntentSender, an optional fill-in Intent and two flag ints into a Parcel, and rebuilds
 * them in the same field order.
 */
package app.activityresult

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

class IntentSenderRequest(
    val intentSender: IntentSender,
    val fillInIntent: Intent?,
    val flagsMask: Int,
    val flagsValues: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(fillInIntent, flags)
        dest.writeInt(flagsMask)
        dest.writeInt(flagsValues)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderRequest> = object : Parcelable.Creator<IntentSenderRequest> {
            // Fields are read in write order. A null intentSender throws at the non-null
            // assertion, while fillInIntent may stay null.
            override fun createFromParcel(source: Parcel): IntentSenderRequest =
                IntentSenderRequest(
                    source.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!,
                    source.readParcelable<Intent>(Intent::class.java.classLoader),
                    source.readInt(),
                    source.readInt()
                )

            // Returns an array of empty slots of the given size, as Parcelable.Creator requires.
            override fun newArray(size: Int): Array<IntentSenderRequest?> = arrayOfNulls(size)
        }
    }
}
