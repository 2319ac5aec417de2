/*
 * Mutable holder that pairs an authorization string with an EVBDevice and a lastUsed value, any of
 * which may be null. equals, hashCode and toString all use these three fields, so two instances
 * with equal fields count as equal.
 */
package com.sellaza.evboxconnect.domain.devices.authorized.model;

import com.sellaza.evboxconfiguration.domain.models.EVBDevice;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AuthorizedDevice {
  private String authorization;
  private EVBDevice evbDevice;
  private Long lastUsed;

  public AuthorizedDevice(String authorization, EVBDevice evbDevice, Long lastUsed) {
    this.authorization = authorization;
    this.evbDevice = evbDevice;
    this.lastUsed = lastUsed;
  }

  
  public final String getAuthorization() {
    return this.authorization;
  }

  
  public final EVBDevice getEvbDevice() {
    return this.evbDevice;
  }

  /**
   * Returns the same object as getEvbDevice.
   */
  public final EVBDevice getDevice() {
    return this.evbDevice;
  }

  
  public final Long getLastUsed() {
    return this.lastUsed;
  }

  // Default-arguments constructor: each set bit in mask replaces that argument with null.
  public AuthorizedDevice(String authorization, EVBDevice evbDevice, Long lastUsed, int mask, DefaultConstructorMarker marker) {
    // Mask 2 nulls only evbDevice, and mask 5 (1 + 4) nulls authorization and lastUsed.
    this((mask & 1) != 0 ? null : authorization, (mask & 2) != 0 ? null : evbDevice, (mask & 4) != 0 ? null : lastUsed);
  }

  public final void setAuthorization(String authorization) {
    this.authorization = authorization;
  }

  public final void setEvbDevice(EVBDevice device) {
    this.evbDevice = device;
  }

  public AuthorizedDevice() {
    // Mask 7 sets all three bits, so every field starts as null.
    this(null, null, null, 7, null);
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof AuthorizedDevice) {
      AuthorizedDevice authorizedDevice = (AuthorizedDevice)obj;
      // Intrinsics.areEqual treats two nulls as equal, so two all-null instances are equal.
      if (!Intrinsics.areEqual(this.authorization, authorizedDevice.authorization) || !Intrinsics.areEqual(this.evbDevice, authorizedDevice.evbDevice) || !Intrinsics.areEqual(this.lastUsed, authorizedDevice.lastUsed)) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * The setters change fields that equals and hashCode read, so an instance changed while stored
   * as a hash key can no longer be found by lookup.
   */
  public int hashCode() {
    String str = this.authorization;
    int n = 0;
    // Computes (h(authorization) * 31 + h(evbDevice)) * 31 + h(lastUsed), with a null field
    // counting as 0; an all-null instance hashes to 0.
    int n2 = (str != null ? str.hashCode() : 0) * 31;
    EVBDevice evBDevice = this.evbDevice;
    int n3 = (n2 + (evBDevice != null ? evBDevice.hashCode() : 0)) * 31;
    Long l = this.lastUsed;
    if (l != null) {
      n = l.hashCode();
    }
    return n3 + n;
  }

  public String toString() {
    return "AuthorizedDevice(authorization=" + this.authorization + ", evbDevice=" + this.evbDevice + ", lastUsed=" + this.lastUsed + ")";
  }
}
