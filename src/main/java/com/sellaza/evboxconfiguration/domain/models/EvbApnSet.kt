/*
 * APN request with name, user and pass, all nullable, tagged evbAPNSet.
 */
package com.sellaza.evboxconfiguration.domain.models

data class EvbApnSet(
    val name: String?,
    val user: String?,
    val pass: String?
) : EvbFunction() {
    override fun getMessageId(): String = "evbAPNSet"
}
