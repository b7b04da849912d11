/*
 * Casts the receiver to Profile and returns its name; any other type throws ClassCastException.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.Profile

object MainDesignProfilesKtSortTabProfiles2 : (Any?) -> Any? {
    override fun invoke(receiver: Any?): Any? {
        return (receiver as Profile).name
    }
}
