/*
 * An EVBResponse with no data, whose toString gives an empty JSON object, "{}".
 */
package com.sellaza.evboxconfiguration.domain.models

import org.json.JSONObject

class EVBEmptyResponse : EVBResponse {
    override fun toString(): String {
        return JSONObject().toString()
    }
}
