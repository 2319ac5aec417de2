/*
 * Three abstract outcome hooks: success, failure with its throwable, or cancellation.
 */
package com.sellaza.evboxconfiguration;

public abstract class ConfigurationCallback {

    public abstract void onSuccess();

    public abstract void onFailure(Throwable error);

    public abstract void onCancel();

}
