/*
 * Converts between comma-separated APN text and EVBApn, in the order url, user, password.
 */
package com.sellaza.evboxconfiguration.domain.models.apn

import com.sellaza.evboxconfiguration.ble.ocpp.getValueAtPositionOrNull

fun String.toEVBApn(): EVBApn {
    // Example: "web,bob,pw" gives url web, user bob and password pw; any fields after the third
    // are ignored.
    val apnArrayString = trim().split(",")
    return EVBApn(
        url = apnArrayString[0],
        user = apnArrayString.getValueAtPositionOrNull(1),
        password = apnArrayString.getValueAtPositionOrNull(2)
    )
}

fun EVBApn.toStringArray(): String {
    var apnString = url
    user?.let {
        apnString += ",$it"
        // A password is written only after a user, so EVBApn("web", null, "pw") becomes just web.
        password?.let { apnPassword ->
            apnString += ",$apnPassword"
        }
    }
    return apnString.removeSuffix(",")
}
