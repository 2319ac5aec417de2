/*
 * Carries an FAQ entry's nullable title and content between screens as a Parcelable navigation
 * argument, written and read field by field.
 */
package com.sellaza.evboxconnect.presentation.features.faq

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class FaqDetailViewModel(val title: String?, val content: String?) : Parcelable {


    /**
     * Fields are written title first, then content, the same order createFromParcel reads them
     * back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FaqDetailViewModel> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<FaqDetailViewModel> {
        override fun createFromParcel(source: Parcel): FaqDetailViewModel {
            return FaqDetailViewModel(
                    title = source.readString(),
                    content = source.readString()
            )
        }

        override fun newArray(size: Int): Array<out FaqDetailViewModel?> {
            return arrayOfNulls(size)
        }
    }

}
