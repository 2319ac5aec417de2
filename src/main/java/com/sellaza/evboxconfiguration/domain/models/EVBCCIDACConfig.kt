package com.sellaza.evboxconfiguration.domain.models

/**
 * CCIDAC Configuration, consists of allowToModifyAC and EVBCCIDAC.
 */
public data class EVBCCIDACConfig(
	public val allowToModifyAC: Boolean,
	public var evbccidac: EVBCCIDAC
) {
	public companion object {
		/**
		 * Aliases the same constant, so both classes check against one string.
		 */
		public const val ALLOWED_CCID_VALUE: String = EVBCCIDAC.ALLOWED_CCID_VALUE
	}
}
