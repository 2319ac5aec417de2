/*
 * Carries authentication settings as nullable strings; any field may be null and nothing is
 * checked here.
 */
package com.sellaza.evboxconfiguration.domain.models

public data class Authentication(
	public val type: String?,
	public val wepKeys: String?,
	public val pskPassphrase: String?,
	public val eapPassword: String?,
	public val eapUser: String?,
	public val epaDomain: String?
)
