/*
 * Carries a result code and an optional Intent through a Parcel. It writes the code, then a
 * presence flag, then the intent, and reads them back in that order.
 */
package app.activityresult

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class ActivityResult(val data: Intent?, val resultCode: Int) : Parcelable {

    override fun describeContents(): Int = 0

    override fun toString(): String {
        // -1 and 0 are Android's RESULT_OK and RESULT_CANCELED; other codes print as plain
        // numbers.
        val code = when (resultCode) {
            -1 -> "RESULT_OK"
            0 -> "RESULT_CANCELED"
            else -> resultCode.toString()
        }
        return "ActivityResult{resultCode=$code, data=$data}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        // A flag tells whether an intent follows
        dest.writeInt(if (data == null) 0 else 1)
        data?.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ActivityResult> {
            override fun createFromParcel(source: Parcel): ActivityResult {
                val resultCode = source.readInt()
                // The flag written by writeToParcel decides whether an Intent follows, so reads
                // must mirror the write order.
                val data = if (source.readInt() == 0) null else Intent.CREATOR.createFromParcel(source)
                return ActivityResult(data, resultCode)
            }

            override fun newArray(size: Int) =
                arrayOfNulls<ActivityResult>(size)
        }
    }
}
