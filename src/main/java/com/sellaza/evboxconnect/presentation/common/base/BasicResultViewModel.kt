/*
 * A parcelable set of options for the result screen, so it can travel in fragment arguments.
 * writeToParcel and ParcelCreator.createFromParcel must stay in step. Strings are written as they
 * are, and each nullable number or flag is written as a presence int of 1 or 0, followed by its
 * value only when present. Reading takes the fields in constructor order, which matches the write
 * order.
 */
package com.sellaza.evboxconnect.presentation.common.base

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IdRes
import androidx.annotation.Keep
import androidx.annotation.RawRes

@Keep
class BasicResultViewModel(
    val title: String?,
    val btnText: String?,
    val btnFinishesActivity: Boolean? = false,
    @RawRes val lottieRes: Int?,
    val hint: String?,
    val backBtnText: String? = null,
    @IdRes val navigationActionId: Int? = null,
    @IdRes val backNavigationActionId: Int? = null,
    val toolbarNavigation: Int? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(btnText)
        // A true btnFinishesActivity writes 1 then 1, false writes 1 then 0, and null writes a
        // single 0.
        if (btnFinishesActivity != null) {
            dest.writeInt(1)
            dest.writeInt(if (btnFinishesActivity == true) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        if (lottieRes != null) {
            dest.writeInt(1)
            dest.writeInt(lottieRes)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(hint)
        dest.writeString(backBtnText)
        if (navigationActionId != null) {
            dest.writeInt(1)
            dest.writeInt(navigationActionId)
        } else {
            dest.writeInt(0)
        }
        if (backNavigationActionId != null) {
            dest.writeInt(1)
            dest.writeInt(backNavigationActionId)
        } else {
            dest.writeInt(0)
        }
        if (toolbarNavigation != null) {
            dest.writeInt(1)
            dest.writeInt(toolbarNavigation)
        } else {
            dest.writeInt(0)
        }
    }

    class ParcelCreator : Parcelable.Creator<BasicResultViewModel> {
        /**
         * A zero presence int yields null without reading a value, which keeps the next read
         * aligned. For example, a null lottieRes was written as a single 0.
         */
        override fun createFromParcel(parcel: Parcel) =
            BasicResultViewModel(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )

        override fun newArray(size: Int): Array<BasicResultViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BasicResultViewModel> = ParcelCreator()
    }
}
