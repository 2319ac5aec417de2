/*
 * Holds a card's id tag and optional current limit, usable as an EVBResponse.
 */
package com.sellaza.evboxconfiguration.domain.models

data class EVBCard(
        val idTag: String, val maxCurrent: Int? = null
) : EVBResponse {

    companion object {
        val DUMMY_CARD_ID = "999999"
    }
}
