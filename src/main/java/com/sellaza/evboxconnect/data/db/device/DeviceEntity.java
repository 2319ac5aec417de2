/*
 * Holds one immutable row of the devices table. The constructor sets six final fields, and the
 * getters expose them to DeviceDao_Impl for binding statements and mapping cursors.
 */
package com.sellaza.evboxconnect.data.db.device;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceEntity {
  private final String macAddress;
  
  private final String name;
  
  private final String alias;
  
  private final String authorization;
  
  /**
   * Null when no time is stored; getAllDevices sorts such rows last.
   */
  private final Long lastUsed;
  
  private final boolean isEsp32;

  public DeviceEntity(String macAddress, String name, String alias, String authorization, Long lastUsed, boolean isEsp32) {
    // Throws on a null macAddress. The other five values, including a null lastUsed, are accepted.
    Intrinsics.checkParameterIsNotNull(macAddress, "macAddress");
    this.macAddress = macAddress;
    this.name = name;
    this.alias = alias;
    this.authorization = authorization;
    this.lastUsed = lastUsed;
    this.isEsp32 = isEsp32;
  }

  
  public final String getAlias() {
    return this.alias;
  }

  
  public final String getAuthorization() {
    return this.authorization;
  }

  
  public final Long getLastUsed() {
    return this.lastUsed;
  }

  
  public final String getMacAddress() {
    return this.macAddress;
  }

  
  public final String getName() {
    return this.name;
  }

  public final boolean isEsp32() {
    return this.isEsp32;
  }
}
