/*
 * Runnable that calls SydalioCore.loadContext with the activity DeviceInfo reports as current,
 * passing its level plus one.
 */
package com.sydalio.android;

final class ActivityLoadRunnable implements Runnable {

	final SydalioCore owner;
	final int level;

	ActivityLoadRunnable(SydalioCore owner, int level) {
		this.owner = owner;
		this.level = level;
	}

	@Override
	public final void run() {
		SydalioCore.loadContext(owner, DeviceInfo.getCurrentActivity(), level + 1);
	}

}
