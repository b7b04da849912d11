/*
 * Property reference whose get returns a Profile's name; a non-Profile receiver throws
 * ClassCastException.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.Profile
import kotlin.jvm.internal.PropertyReference1Impl

internal object MainDesignProfilesSortByName : PropertyReference1Impl(Profile::class, "name", "getName()Ljava/lang/String;") {
    override fun get(receiver: Any?): Any? = (receiver as Profile).name
}
