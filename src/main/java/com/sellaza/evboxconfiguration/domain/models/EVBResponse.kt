package com.sellaza.evboxconfiguration.domain.models

/**
 * A interface that denotes a received response model.
 *
 */
interface EVBResponse
