/*
 * White-list actions, each with a value string in capitalized form, such as Add for ADD.
 */
package com.sellaza.evboxconfiguration.domain.models

enum class WhiteListAction(val value: String) {
    ADD("Add"),
    CLEAR("Clear"),
    REMOVE("Remove")
}
