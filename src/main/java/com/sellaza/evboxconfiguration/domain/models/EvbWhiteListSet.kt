/*
 * Pairs an action string with a card list under evbWhiteListSet; neither may be null.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbWhiteListSet(
    val action: String,
    val cards: List<EVBCard>
) : EvbFunction() {
    override fun getMessageId(): String = "evbWhiteListSet"
}
