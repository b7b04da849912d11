/*
 * Property reference whose get returns a Profile's updatedAt as a boxed Long; a non-Profile
 * receiver throws ClassCastException.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.PropertyReference1Impl

internal object MainDesignProfilesSortByUpdatedAt : PropertyReference1Impl(Profile::class, "updatedAt", "getUpdatedAt()J") {
    override fun get(receiver: Any?): Any? = (receiver as Profile).updatedAt
}
