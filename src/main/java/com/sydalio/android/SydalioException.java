/*
 * Checked exception with only a no-argument constructor, carrying no message or cause.
 */
package com.sydalio.android;

final class SydalioException extends Exception {

    SydalioException() {
    }

}
