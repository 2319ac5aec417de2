package com.sellaza.evboxconfiguration.domain.models

// Parses the first "<id>.<status>" entry of a comma-separated list; 100 means enabled.
public fun String.toEVBCCIDAC(): EVBCCIDAC? =
	trim()
		.replace(Regex("\\s"), "")
		.split(",")
		.firstOrNull()
		?.split(".")
		?.let { ref ->
			val id = ref[0]
			// Any status other than 100 means disabled; a missing dot or a non-numeric status
			// throws.
			val status = if (ref[1].toInt() == EVBCCIDAC.ACStatus.ENABLED.value) EVBCCIDAC.ACStatus.ENABLED
			else EVBCCIDAC.ACStatus.DISABLED
			EVBCCIDAC(status, id)
		}
