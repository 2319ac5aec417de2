/*
 * Either failure kinds: a generic case and an extendable feature base.
 */
package com.sellaza.evboxconnect.domain.common

sealed class Failure {
    object Unspecified : Failure()
    abstract class FeatureFailure: Failure()
}
