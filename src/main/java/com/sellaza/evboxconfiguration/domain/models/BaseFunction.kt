/*
 * Marker interface with no members; implementing it only tags a type.
 */
package com.sellaza.evboxconfiguration.domain.models

public interface BaseFunction
