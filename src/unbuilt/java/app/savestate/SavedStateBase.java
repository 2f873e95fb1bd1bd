/*
 * Parcelable base that keeps one superState and writes it to a Parcel; a subclass can restore it
 * through the Parcel constructor.
 */
package app.savestate;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.E_2;

public abstract class SavedStateBase implements Parcelable {

    public static final EmptySavedState EMPTY_STATE = new EmptySavedState();

    public static final Creator<SavedStateBase> CREATOR = new E_2(3);

    public final Parcelable superState;

    public SavedStateBase() {
        this.superState = null;
    }

    public SavedStateBase(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        } else {
            // Passing EMPTY_STATE stores null, so both this and the no-arg constructor can leave
            // superState null.
            this.superState = superState == EMPTY_STATE ? null : superState;
        }
    }

    public SavedStateBase(Parcel source, ClassLoader loader) {
        Parcelable parcelable = source.readParcelable(loader);
        // A null read back becomes EMPTY_STATE, so a null superState written by writeToParcel
        // returns as EMPTY_STATE, not null.
        this.superState = parcelable == null ? EMPTY_STATE : parcelable;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.superState, flags);
    }
}
