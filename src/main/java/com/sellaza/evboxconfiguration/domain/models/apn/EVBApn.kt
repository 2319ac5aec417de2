/*
 * Holds an APN url with an optional user and password, as parsed by toEVBApn.
 */
package com.sellaza.evboxconfiguration.domain.models.apn

data class EVBApn(val url: String, val user: String? = null, val password: String? = null)
