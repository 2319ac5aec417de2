/*
 * Pairs an id with a mutable status and prints them as "<id>.<number>", e.g. "A.100" when enabled.
 */
package com.sellaza.evboxconfiguration.domain.models

public data class EVBCCIDAC(
	public var status: ACStatus,
	public val id: String
) {

	override fun toString(): String = "$id.${status.value}"

	public enum class ACStatus(public val value: Int) {
		ENABLED(100), DISABLED(0)
	}

	public companion object {
		public const val ALLOWED_CCID_VALUE: String = "CCID V2 Trip EU"
	}

}
