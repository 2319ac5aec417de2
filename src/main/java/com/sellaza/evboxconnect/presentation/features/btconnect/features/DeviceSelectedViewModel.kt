/*
 * Carries a possibly null device name as a Parcelable navigation argument between connect-flow
 * screens; the parcel holds only that one string.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class DeviceSelectedViewModel(val deviceName: String?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the Parcelable factory by the name CREATOR, so this companion must keep
     * that name.
     */
    companion object CREATOR : Parcelable.Creator<DeviceSelectedViewModel> {
        override fun createFromParcel(parcel: Parcel): DeviceSelectedViewModel {
            return DeviceSelectedViewModel(parcel.readString())
        }

        override fun newArray(size: Int): Array<DeviceSelectedViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
