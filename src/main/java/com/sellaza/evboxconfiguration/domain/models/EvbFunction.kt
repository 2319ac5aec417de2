/*
 * Base for Evb requests: each subclass supplies a message id, which Jackson leaves out when
 * serializing.
 */
package com.sellaza.evboxconfiguration.domain.models

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonIgnore

@Keep
abstract class EvbFunction : BaseFunction {
    @JsonIgnore
    abstract fun getMessageId(): String
}
