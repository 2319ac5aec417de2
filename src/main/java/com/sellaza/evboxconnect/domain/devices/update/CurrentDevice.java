/*
 * Mutable slot that holds at most one AuthorizedDevice, which can be set, read or cleared back to
 * null. equals and hashCode follow the held device, so two empty slots are equal.
 */
package com.sellaza.evboxconnect.domain.devices.update;

import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CurrentDevice {
  private AuthorizedDevice authorizedDevice;

  public CurrentDevice(AuthorizedDevice authorizedDevice) {
    this.authorizedDevice = authorizedDevice;
  }

  public final void setAuthorizedDevice(AuthorizedDevice authorizedDevice) {
    this.authorizedDevice = authorizedDevice;
  }

  public final AuthorizedDevice getAuthorizedDevice() {
    return this.authorizedDevice;
  }

  // Default-arguments constructor: bit 1 in mask replaces the device with null.
  public CurrentDevice(AuthorizedDevice authorizedDevice, int mask, DefaultConstructorMarker marker) {
    // With mask 1 the given device is ignored and the slot starts empty.
    this((mask & 1) != 0 ? null : authorizedDevice);
  }

  /**
   * After this call getAuthorizedDevice returns null until setAuthorizedDevice is called again.
   */
  public final void clearAuthorizedDevice() {
    this.authorizedDevice = null;
  }

  public CurrentDevice() {
    // Passes mask 1, so a slot built this way always starts empty.
    this(null, 1, null);
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof CurrentDevice) {
      CurrentDevice currentDevice = (CurrentDevice)obj;
      if (!Intrinsics.areEqual(this.authorizedDevice, currentDevice.authorizedDevice)) {
        return false;
      }
      return true;
    }
    return false;
  }

  public int hashCode() {
    AuthorizedDevice authorizedDevice = this.authorizedDevice;
    // An empty slot hashes to 0; a filled one hashes like its device, which matches equals.
    return authorizedDevice != null ? authorizedDevice.hashCode() : 0;
  }

  public String toString() {
    return "CurrentDevice(authorizedDevice=" + this.authorizedDevice + ")";
  }
}
