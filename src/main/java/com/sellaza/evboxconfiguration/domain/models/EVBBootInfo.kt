package com.sellaza.evboxconfiguration.domain.models

/**
 * Only iccid and imsi are optional and default to null.
 */
public data class EVBBootInfo(
	public val vendor: String,
	public val model: String,
	public val serialNumber: String,
	public val firmwareVersion: String,
	public val iccid: String? = null,
	public val imsi: String? = null
) : EVBResponse
