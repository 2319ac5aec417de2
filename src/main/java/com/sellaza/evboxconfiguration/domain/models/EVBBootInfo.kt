package com.sellaza.evboxconfiguration.domain.models

/**
 * Only firmwareVersion and version1 are optional and default to null.
 */
public data class EVBBootInfo(
	public val manufacturer: String,
	public val model: String,
	public val serialNumberEVB: String,
	public val serialNumberPCB: String,
	public val firmwareVersion: String? = null,
	public val version1: String? = null
) : EVBResponse
