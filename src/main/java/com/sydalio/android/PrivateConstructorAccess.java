package com.sydalio.android;

final class PrivateConstructorAccess {

	/**
	 * Takes an SydalioCore but keeps no reference to it and has no state.
	 */
	PrivateConstructorAccess(SydalioCore core) {
    }
}
