/*
 * Casts the receiver to Profile and returns its updatedAt value; a non-Profile receiver throws.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.Profile

object MainDesignProfilesKtSortTabProfiles3 : (Any?) -> Any? {
    override fun invoke(receiver: Any?): Any? {
        return (receiver as Profile).updatedAt
    }
}
