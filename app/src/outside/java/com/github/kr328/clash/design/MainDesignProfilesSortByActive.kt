/*
 * Property reference whose get returns a Profile's active flag, boxed; a non-Profile receiver
 * throws ClassCastException.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.PropertyReference1Impl

internal object MainDesignProfilesSortByActive : PropertyReference1Impl(Profile::class, "active", "getActive()Z") {
    override fun get(receiver: Any?): Any? = (receiver as Profile).active
}
